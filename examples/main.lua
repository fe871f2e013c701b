-- A short game script: requires the plug-ins and prints what their functions answer.

local debugmode = require "plugin.tpndebugmode"
print("tpndebugmode.isEnabled()", debugmode.isEnabled())
