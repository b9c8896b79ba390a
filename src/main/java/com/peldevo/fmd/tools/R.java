package com.peldevo.fmd.tools;

/**
 * 按名字查 com.peldevo.fmd.R 里的资源 id（反射），供不引用 R 的工具类使用。
 */
public final class R {

	private R() {
	}

	public static int style(String name) {
		return get("style", name);
	}

	public static int layout(String name) {
		return get("layout", name);
	}

	public static int id(String name) {
		return get("id", name);
	}

	private static int get(String type, String name) {
		try {
			Class<?> cls = Class.forName("com.peldevo.fmd.R$" + type);
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("no resource R." + type + "." + name, e);
		}
	}
}
