-- A short game script: requires the plug-ins and prints what their functions answer.

local debugmode = require "plugin.tpndebugmode"
print("tpndebugmode.isEnabled()", debugmode.isEnabled())

-- The Google Play store is empty here and nothing is owned: restore answers no transaction, and
-- loadProducts calls back only once every id asked for is found, so "gold" gets no answer.
local iap = require "plugin.tpngoogleiap"
iap.init(function(event) print("tpngoogleiap listener", event.name, event.transaction.state) end, "license-key")
iap.loadProducts({"gold"}, function(event) print("tpngoogleiap.loadProducts", #event.products) end)
iap.restore()
iap.finishTransaction({state = "purchased", productIdentifier = "gold"})
love.thread.flushCallbacks()
print("tpngoogleiap: init, loadProducts, restore and finishTransaction accepted")
