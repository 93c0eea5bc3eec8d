/*
 * Stand-in for the cocos2d-x engine's Lua bridge (there is no Lua engine here): it keeps the Lua
 * function ids the SDK retains, and prints and keeps every string the SDK sends to a Lua function,
 * which is what the game's Lua handler would receive.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	/** Ids currently retained (retain adds, release removes). */
	public static final List<Integer> retained = new ArrayList<Integer>();
	/** Every string sent to Lua, in order. */
	public static final List<String> received = new ArrayList<String>();

	/** Returns the function's retain count, as the engine does. */
	public static int retainLuaFunction(int luaFunctionId) {
		retained.add(luaFunctionId);
		System.out.println("[Lua] retain function " + luaFunctionId);
		return Collections.frequency(retained, luaFunctionId);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		retained.remove(Integer.valueOf(luaFunctionId));
		System.out.println("[Lua] release function " + luaFunctionId);
		return Collections.frequency(retained, luaFunctionId);
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		received.add(value);
		System.out.println("[Lua] function " + luaFunctionId + " <- " + value);
		return 0;
	}
}
