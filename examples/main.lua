-- A short game script: requires the plug-ins and prints what their functions answer.

local debugmode = require "plugin.tpndebugmode"
print("tpndebugmode.isEnabled()", debugmode.isEnabled())

local fb = require "plugin.tpnfacebook"
print("tpnfacebook.hasAccessToken()", fb.hasAccessToken())
print("tpnfacebook.getCurrentAccessToken()", fb.getCurrentAccessToken())
fb.initAppEvents()
print("tpnfacebook.getPreDefinedEvents().achievedLevel", fb.getPreDefinedEvents().achievedLevel)
print("tpnfacebook.getEventParameters().level", fb.getEventParameters().level)
fb.track(fb.getPreDefinedEvents().completedTutorial, {})
fb.setFBConnectListener(function(event) print("tpnfacebook event", event.type, event._errorCode, event._errorMessage) end)
fb.request("me", "GET", {})
fb.fetchDeferredAppLink(function(link) print("tpnfacebook.fetchDeferredAppLink", link) end)
love.thread.flushCallbacks()
