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
love.thread.flushCallbacks()
