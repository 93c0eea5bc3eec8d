/*
 * Stand-in for the cocos2d-x engine's Lua bridge (there is no Lua engine here): it prints the Lua
 * function ids the SDK retains and releases, and prints and keeps every string the SDK sends to a
 * Lua function, which is what the game's Lua handler would receive.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	/** Every string sent to Lua, in order. */
	public static final List<String> received = new ArrayList<String>();

	public static void retainLuaFunction(int luaFunctionId) {
		System.out.println("[Lua] retain function " + luaFunctionId);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		System.out.println("[Lua] release function " + luaFunctionId);
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		received.add(value);
		System.out.println("[Lua] function " + luaFunctionId + " <- " + value);
		return 0;
	}
}
