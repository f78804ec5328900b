/*
 * Calls a public method found by name and parameter types on the target's runtime class, giving
 * null when the call cannot be made.
 */
package jp.co.ixnerex.toolbox.lang.reflect;

import java.lang.reflect.Method;

/**
 * 実行時に名前で探したメソッドを呼ぶ. 見つからない/失敗した場合は null を返す.
 *
 * @param <T> 対象の型
 * @param <R> 戻り値の型
 */
public class TbRuntimeMethod<T, R> {
	private final T target;
	private final String name;
	private final Class<?>[] paramTypes;

	public TbRuntimeMethod(T target, String name, Class<?>... paramTypes) {
		this.target = target;
		this.name = name;
		this.paramTypes = paramTypes;
	}

	@SuppressWarnings("unchecked")
	public R apply(Object... args) {
		try {
			// The lookup runs again on every apply; a missing method, wrong arguments or an
			// exception from the method itself all end in the catch and give null, as does a void
			// method.
			Method m = target.getClass().getMethod(name, paramTypes);
			return (R) m.invoke(target, args);
		} catch (Exception e) {
			return null;
		}
	}
}
