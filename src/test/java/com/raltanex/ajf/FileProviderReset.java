package com.raltanex.ajf;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/** Each Robolectric test has its own storage, but FileProvider keeps the roots of the first in a static cache. */
final class FileProviderReset {
	static void clear() throws Exception {
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}
}
