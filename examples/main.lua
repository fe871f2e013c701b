-- A short game script: requires the plug-ins and prints what their functions answer.

local debugmode = require "plugin.tpndebugmode"
print("tpndebugmode.isEnabled()", debugmode.isEnabled())

local auth = require "plugin.firebase_auth"
auth.init({useDevAuthServer = false, keepGoogleEmail = true})
auth.logout()
auth.loginWithInstallation(function(ok, uid) print("firebase_auth.loginWithInstallation", ok, uid) end)
auth.fetchGameUserIdToken(function(ok, token) print("firebase_auth.fetchGameUserIdToken", ok, token) end)
love.thread.flushCallbacks()
print("firebase_auth.isAnonymous()", auth.isAnonymous())
print("firebase_auth.getGameUserId()", auth.getGameUserId())
print("firebase_auth.getCrossAppUserId()", auth.getCrossAppUserId())
