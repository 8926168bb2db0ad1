/*
 * Stand-in for the native script library "libsite" that com.bravovio.script.ScriptUtils loads
 * (System.loadLibrary("site")): the original library can't be had, so this one runs the site
 * scripts in Lua 5.4 (Debian's liblua5.4). Built by tools/build-native.sh.
 *
 * Contract of a site script (also in /work/notes/script-contract.md):
 *
 *   The script is the text of a Lua 5.4 chunk. It runs once (nativeDoString) with the libraries
 *   base, string, table, math and utf8 (no io, os or package). It must define the global function
 *
 *     get_urls(options)
 *
 *   options is a table { shuffle = bool, ssl = bool, cache = bool }: shuffle asks for mirrors in
 *   random order, ssl tells whether https urls may be given (else give http), cache whether a
 *   cached answer may be reused. get_urls returns a table:
 *
 *     {
 *       suffix   = "mp4",                        -- container: "mp4", "flv", "m3u8", "ts", ...
 *       headers  = { ["User-Agent"] = "..." },   -- headers every segment request must carry
 *       segments = {                             -- in play order, at least one
 *         { url = "http://...", duration = 12.5, -- seconds (number or string; 0 = unknown)
 *           bytes = 1048576,                     -- size in bytes (0 = unknown)
 *           backup = { "http://mirror/..." } },  -- other urls of the same segment (optional)
 *         ...
 *       }
 *     }
 *
 *   A segment url may be "{{PENDING}}": the player then asks for it when it gets there through
 *   the optional global function
 *
 *     get_segment_url(n)     -- n = segment number, 1-based; returns the url (string) or nil
 *
 *   Without get_segment_url, getSegmentUrl gives the url get_urls returned. A script error, a
 *   missing get_urls, or no segments make ScriptUtils.getScript return null; the error text is
 *   then in ScriptUtils.getErrorMessage().
 *
 * JNI side (static natives of ScriptUtils): nativeDoString gives a state handle (> 0, 0 on
 * error); nativeGetUrls gives urls then durations (seconds, as text) in one array of 2n; the
 * suffix, headers (name, value, ...), backup urls (String[n][], null when no segment has any)
 * and bytes (int[n]) come from the last get_urls answer; nativeCloseState frees the state.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#include <lua.h>
#include <lauxlib.h>
#include <lualib.h>

#define MAX_STATES 256
#define RESULT_KEY "__site_result"

static lua_State *states[MAX_STATES];
static char last_error[1024];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void set_error(const char *message) {
	snprintf(last_error, sizeof(last_error), "%s", message ? message : "unknown error");
}

static lua_State *state_of(jint handle) {
	if (handle <= 0 || handle > MAX_STATES) {
		return NULL;
	}
	return states[handle - 1];
}

static int traceback(lua_State *L) {
	luaL_traceback(L, L, lua_tostring(L, 1), 1);
	return 1;
}

/* Pushes the segments table of the last answer, or returns 0 (nothing pushed). */
static int push_segments(lua_State *L) {
	lua_getfield(L, LUA_REGISTRYINDEX, RESULT_KEY);
	if (!lua_istable(L, -1)) {
		lua_pop(L, 1);
		return 0;
	}
	lua_getfield(L, -1, "segments");
	lua_remove(L, -2);
	if (!lua_istable(L, -1)) {
		lua_pop(L, 1);
		return 0;
	}
	return 1;
}

static jobjectArray new_string_array(JNIEnv *env, jsize n) {
	jclass string_class = (*env)->FindClass(env, "java/lang/String");
	return (*env)->NewObjectArray(env, n, string_class, NULL);
}

static void set_string(JNIEnv *env, jobjectArray array, jsize i, const char *text) {
	jstring s = (*env)->NewStringUTF(env, text);
	(*env)->SetObjectArrayElement(env, array, i, s);
	(*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jint JNICALL Java_com_bravovio_script_ScriptUtils_nativeDoString(JNIEnv *env, jclass cls,
		jstring script, jboolean verbose) {
	if (script == NULL) {
		set_error("no script");
		return 0;
	}
	const char *text = (*env)->GetStringUTFChars(env, script, NULL);
	lua_State *L = luaL_newstate();
	static const luaL_Reg libs[] = {
		{LUA_GNAME, luaopen_base}, {LUA_STRLIBNAME, luaopen_string}, {LUA_TABLIBNAME, luaopen_table},
		{LUA_MATHLIBNAME, luaopen_math}, {LUA_UTF8LIBNAME, luaopen_utf8}, {NULL, NULL}
	};
	for (const luaL_Reg *lib = libs; lib->func; lib++) {
		luaL_requiref(L, lib->name, lib->func, 1);
		lua_pop(L, 1);
	}
	lua_pushcfunction(L, traceback);
	int status = luaL_loadbufferx(L, text, strlen(text), "=site", "t");
	if (status == LUA_OK) {
		status = lua_pcall(L, 0, 0, verbose ? -2 : 0);
	}
	(*env)->ReleaseStringUTFChars(env, script, text);
	if (status != LUA_OK) {
		pthread_mutex_lock(&lock);
		set_error(lua_tostring(L, -1));
		pthread_mutex_unlock(&lock);
		lua_close(L);
		return 0;
	}
	lua_settop(L, 0);
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_STATES; i++) {
		if (states[i] == NULL) {
			states[i] = L;
			pthread_mutex_unlock(&lock);
			return i + 1;
		}
	}
	set_error("too many open scripts");
	pthread_mutex_unlock(&lock);
	lua_close(L);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetErrorMessage(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	jstring message = last_error[0] ? (*env)->NewStringUTF(env, last_error) : NULL;
	pthread_mutex_unlock(&lock);
	return message;
}

JNIEXPORT jobjectArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetUrls(JNIEnv *env, jclass cls,
		jint handle, jboolean shuffled, jboolean allow_ssl, jboolean allow_cache) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	jobjectArray result = NULL;
	if (L == NULL) {
		set_error("no such script state");
		goto done;
	}
	lua_settop(L, 0);
	lua_pushcfunction(L, traceback);
	if (lua_getglobal(L, "get_urls") != LUA_TFUNCTION) {
		set_error("the script defines no get_urls");
		goto done;
	}
	lua_createtable(L, 0, 3);
	lua_pushboolean(L, shuffled);
	lua_setfield(L, -2, "shuffle");
	lua_pushboolean(L, allow_ssl);
	lua_setfield(L, -2, "ssl");
	lua_pushboolean(L, allow_cache);
	lua_setfield(L, -2, "cache");
	if (lua_pcall(L, 1, 1, 1) != LUA_OK) {
		set_error(lua_tostring(L, -1));
		goto done;
	}
	if (!lua_istable(L, -1)) {
		set_error("get_urls returned no table");
		goto done;
	}
	lua_setfield(L, LUA_REGISTRYINDEX, RESULT_KEY);
	if (!push_segments(L)) {
		set_error("get_urls returned no segments");
		goto done;
	}
	lua_Integer n = luaL_len(L, -1);
	if (n <= 0) {
		set_error("get_urls returned no segments");
		goto done;
	}
	result = new_string_array(env, (jsize) (2 * n));
	for (lua_Integer i = 1; i <= n; i++) {
		lua_geti(L, -1, i);
		if (lua_istable(L, -1)) {
			lua_getfield(L, -1, "url");
			if (lua_type(L, -1) == LUA_TSTRING) {
				set_string(env, result, (jsize) (i - 1), lua_tostring(L, -1));
			}
			lua_pop(L, 1);
			lua_getfield(L, -1, "duration");
			const char *duration = lua_isnumber(L, -1) ? lua_tostring(L, -1) : "0";
			set_string(env, result, (jsize) (n + i - 1), duration);
			lua_pop(L, 1);
		}
		lua_pop(L, 1);
	}
done:
	if (L != NULL) {
		lua_settop(L, 0);
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetSegmentUrl(JNIEnv *env, jclass cls,
		jint handle, jint index) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	jstring url = NULL;
	if (L == NULL) {
		goto done;
	}
	lua_settop(L, 0);
	lua_pushcfunction(L, traceback);
	if (lua_getglobal(L, "get_segment_url") == LUA_TFUNCTION) {
		lua_pushinteger(L, (lua_Integer) index + 1);
		if (lua_pcall(L, 1, 1, 1) != LUA_OK) {
			set_error(lua_tostring(L, -1));
		} else if (lua_type(L, -1) == LUA_TSTRING) {
			url = (*env)->NewStringUTF(env, lua_tostring(L, -1));
		}
		goto done;
	}
	lua_pop(L, 1);
	if (push_segments(L)) {
		if (lua_geti(L, -1, (lua_Integer) index + 1) == LUA_TTABLE
				&& lua_getfield(L, -1, "url") == LUA_TSTRING) {
			url = (*env)->NewStringUTF(env, lua_tostring(L, -1));
		}
	}
done:
	if (L != NULL) {
		lua_settop(L, 0);
	}
	pthread_mutex_unlock(&lock);
	return url;
}

JNIEXPORT void JNICALL Java_com_bravovio_script_ScriptUtils_nativeCloseState(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	if (L != NULL) {
		states[handle - 1] = NULL;
		lua_close(L);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetSuffix(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	jstring suffix = NULL;
	if (L != NULL) {
		lua_getfield(L, LUA_REGISTRYINDEX, RESULT_KEY);
		if (lua_istable(L, -1) && lua_getfield(L, -1, "suffix") == LUA_TSTRING) {
			suffix = (*env)->NewStringUTF(env, lua_tostring(L, -1));
		}
		lua_settop(L, 0);
	}
	pthread_mutex_unlock(&lock);
	return suffix;
}

JNIEXPORT jobjectArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetHeaders(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	jobjectArray headers = NULL;
	if (L != NULL) {
		lua_getfield(L, LUA_REGISTRYINDEX, RESULT_KEY);
		if (lua_istable(L, -1) && lua_getfield(L, -1, "headers") == LUA_TTABLE) {
			jsize count = 0;
			lua_pushnil(L);
			while (lua_next(L, -2)) {
				if (lua_type(L, -2) == LUA_TSTRING && lua_type(L, -1) == LUA_TSTRING) {
					count++;
				}
				lua_pop(L, 1);
			}
			headers = new_string_array(env, 2 * count);
			jsize i = 0;
			lua_pushnil(L);
			while (lua_next(L, -2)) {
				if (lua_type(L, -2) == LUA_TSTRING && lua_type(L, -1) == LUA_TSTRING) {
					set_string(env, headers, i++, lua_tostring(L, -2));
					set_string(env, headers, i++, lua_tostring(L, -1));
				}
				lua_pop(L, 1);
			}
		}
		lua_settop(L, 0);
	}
	pthread_mutex_unlock(&lock);
	return headers;
}

JNIEXPORT jobjectArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetBackupUrls(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	jobjectArray all = NULL;
	if (L != NULL && push_segments(L)) {
		lua_Integer n = luaL_len(L, -1);
		int any = 0;
		jclass array_class = (*env)->FindClass(env, "[Ljava/lang/String;");
		all = (*env)->NewObjectArray(env, (jsize) n, array_class, NULL);
		for (lua_Integer i = 1; i <= n; i++) {
			if (lua_geti(L, -1, i) == LUA_TTABLE && lua_getfield(L, -1, "backup") == LUA_TTABLE) {
				lua_Integer m = luaL_len(L, -1);
				jobjectArray urls = new_string_array(env, (jsize) m);
				for (lua_Integer k = 1; k <= m; k++) {
					if (lua_geti(L, -1, k) == LUA_TSTRING) {
						set_string(env, urls, (jsize) (k - 1), lua_tostring(L, -1));
					}
					lua_pop(L, 1);
				}
				(*env)->SetObjectArrayElement(env, all, (jsize) (i - 1), urls);
				(*env)->DeleteLocalRef(env, urls);
				any = 1;
			}
			lua_settop(L, 1);
		}
		if (!any) {
			(*env)->DeleteLocalRef(env, all);
			all = NULL;
		}
	}
	if (L != NULL) {
		lua_settop(L, 0);
	}
	pthread_mutex_unlock(&lock);
	return all;
}

JNIEXPORT jintArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetBytes(JNIEnv *env, jclass cls, jint handle) {
	pthread_mutex_lock(&lock);
	lua_State *L = state_of(handle);
	jintArray bytes = NULL;
	if (L != NULL && push_segments(L)) {
		lua_Integer n = luaL_len(L, -1);
		bytes = (*env)->NewIntArray(env, (jsize) n);
		for (lua_Integer i = 1; i <= n; i++) {
			jint size = 0;
			if (lua_geti(L, -1, i) == LUA_TTABLE) {
				lua_getfield(L, -1, "bytes");
				size = (jint) lua_tointeger(L, -1);
			}
			(*env)->SetIntArrayRegion(env, bytes, (jsize) (i - 1), 1, &size);
			lua_settop(L, 1);
		}
	}
	if (L != NULL) {
		lua_settop(L, 0);
	}
	pthread_mutex_unlock(&lock);
	return bytes;
}
