-- A short game script: requires the plug-ins and prints what their functions answer.

local debugmode = require "plugin.tpndebugmode"
print("tpndebugmode.isEnabled()", debugmode.isEnabled())

local omniata = require "plugin.omniata"
omniata.init("api-key", "user-1", "org")
omniata.track("level_start", {level = 3, mode = "arcade"})
omniata.trackLoad()
omniata.trackRevenue(0.99, "USD", {item = "coins"})
omniata.enablePushNotifications("registration-id")
omniata.setChannelCallback(function(messages) print("omniata channel 1", messages) end)
omniata.channel(1)

local applovin = require "plugin.tpnapplovin"
applovin.registerInterstitialAvailabilityChanged(function(zone, available) print("interstitial available", zone, available) end)
applovin.registerInterstitialClosed(function(zone) print("interstitial closed", zone) end)
applovin.registerIncentivizedAvailabilityChanged(function(zone, available) print("rewarded available", zone, available) end)
applovin.registerIncentivizedClosed(function(zone, reward) print("rewarded closed", zone, reward) end)
applovin.registerVideoStarted(function() print("video started") end)
applovin.registerVideoEnded(function() print("video ended") end)
applovin.setMutedAudio(true)
applovin.init({hasUserConsent = true, isAgeRestrict = false})
applovin.setInterstitialScreen("menu")
applovin.cacheInterstitial("inter1")
applovin.cacheIncentivized("reward1")
love.thread.flushCallbacks()
print("tpnapplovin.hasInterstitialReady('inter1')", applovin.hasInterstitialReady("inter1"))
applovin.showInterstitial("inter1")
applovin.showIncentivized("reward1")
love.thread.flushCallbacks()

local auth = require "plugin.firebase_auth"
auth.init({useDevAuthServer = false, keepGoogleEmail = true})
auth.logout()
auth.loginWithInstallation(function(ok, uid) print("firebase_auth.loginWithInstallation", ok, uid) end)
auth.fetchGameUserIdToken(function(ok, token) print("firebase_auth.fetchGameUserIdToken", ok, token) end)
love.thread.flushCallbacks()
print("firebase_auth.isAnonymous()", auth.isAnonymous())
print("firebase_auth.getGameUserId()", auth.getGameUserId())
print("firebase_auth.getCrossAppUserId()", auth.getCrossAppUserId())

-- The Google Play store is empty here and nothing is owned: restore answers no transaction, and
-- loadProducts answers from another thread with no product: "gold" is not in the store.
local iap = require "plugin.tpngoogleiap"
iap.init(function(event) print("tpngoogleiap listener", event.name, event.transaction.state) end, "license-key")
iap.loadProducts({"gold"}, function(event) print("tpngoogleiap.loadProducts", #event.products) end)
iap.restore()
iap.finishTransaction({state = "purchased", productIdentifier = "gold"})
love.thread.flushCallbacks()
print("tpngoogleiap: init, loadProducts, restore and finishTransaction accepted")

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
