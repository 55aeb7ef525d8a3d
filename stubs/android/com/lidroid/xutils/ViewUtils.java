// Small replacement for the xUtils 2 API, written for this app from its own calls (no upstream code).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Applies @ContentView, @ViewInject and @OnClick of an activity (and its superclasses). */
public class ViewUtils {
	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		ContentView layout = activity.getClass().getAnnotation(ContentView.class);
		if (layout != null)
			activity.setContentView(layout.value());
		for (Class<?> k = activity.getClass(); k != null && k != Activity.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				f.setAccessible(true);
				try {
					f.set(activity, activity.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			for (Method m : k.getDeclaredMethods()) {
				OnClick click = m.getAnnotation(OnClick.class);
				if (click == null)
					continue;
				m.setAccessible(true);
				View.OnClickListener listener = v -> invoke(m, activity, v);
				for (int id : click.value()) {
					View v = activity.findViewById(id);
					if (v != null)
						v.setOnClickListener(listener);
				}
			}
		}
	}

	private static void invoke(Method m, Object target, View v) {
		try {
			if (m.getParameterTypes().length == 0)
				m.invoke(target);
			else
				m.invoke(target, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
