/*
 * Installs a system UI visibility listener on a View without naming the listener interface at
 * compile time. The interface is found once per instance by scanning View's nested classes for the
 * matching simple name, only on Honeycomb or later; otherwise the field stays null and setListener
 * does nothing. setListener wraps the caller's listener in a dynamic proxy of that interface and
 * passes it through TbRuntimeMethod to the view's setter, passing null instead when the listener
 * is null. The proxy's handler forwards only onSystemUiVisibilityChange calls whose first
 * parameter is int.
 */
package jp.co.ixnerex.toolbox.view;

import android.os.Build;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jp.co.ixnerex.toolbox.lang.reflect.TbRuntimeMethod;

/**
 * OnSystemUiVisibilityChangeListener はリフレクションで取得する。
 */
public class View_setOnSystemUiVisibilityChangeListener {

	/**
	 * OnSystemUiVisibilityChangeListener インターフェース クラス
	 */
	private final Class<?> listenerClass = findListenerClass();

	/**
	 * OnSystemUiVisibilityChangeListener インターフェース クラスの取得
	 * @return
	 */
	private static Class<?> findListenerClass() {

		if( Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT ) {
			for( Class<?> c : View.class.getDeclaredClasses() ) {
				if("OnSystemUiVisibilityChangeListener".equals(c.getSimpleName())) {
					return c;
				}
			}
		}

		// 取得できなかった。
		return null;
	}

	/**
	 * OnSystemUiVisibilityChangeListenerのリスナー設定
	 * @param view
	 * @param listener
	 */
    public void setListener(
    		View view,
    		final View_OnSystemUiVisibilityChangeListener listener) {

    	if( (listenerClass != null) && (view != null) ) {

			final Object proxy;
			if( listener != null ) {
				proxy = Proxy.newProxyInstance(
						listenerClass.getClassLoader(),
						new Class<?>[] { listenerClass }, new SystemUiVisibilityHandler(listener));
			}
			else {
				proxy = null;
			}

			final TbRuntimeMethod<View, ?> m =
					new TbRuntimeMethod<View, Object>(
							view,
							"setOnSystemUiVisibilityChangeListener",
							listenerClass);
			m.apply(proxy);
    	}
    }

    /**
     * OnSystemUiVisibilityChangeListener リスナー
     */
    private static final class SystemUiVisibilityHandler implements InvocationHandler {

    	/**
    	 * リスナー
    	 */
    	final View_OnSystemUiVisibilityChangeListener listener;

		/**
		 * @param listener リスナー
		 */
		SystemUiVisibilityHandler(
        		final View_OnSystemUiVisibilityChangeListener listener) {
			this.listener = listener;
		}

		/**
		 * @see InvocationHandler#invoke(Object, Method, Object[])
		 */
		@Override
		public final Object invoke(final Object proxy, final Method method, final Object[] args) {

        	final String name = method.getName();

        	if( "onSystemUiVisibilityChange".equals(name) ) {

        		// 引数チェック
            	final Class<?>[] paramTypes = method.getParameterTypes();
            	if( (paramTypes.length > 0) && (int.class.equals(paramTypes[0]))) {
            		// Proxy arguments arrive boxed, so the int visibility value is cast to Integer
            		// here and unboxed for the listener.
            		listener.onSystemUiVisibilityChange((Integer)args[0]);
            	}
        	}

        	// The listener method returns void, so null is the result for that call; every other
        	// method on the proxy also gets null.
        	return null;
		}
    }
}
