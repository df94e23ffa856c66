/*
 * Reads the position, size, visibility and children of arbitrary widget objects through public
 * no-argument accessors found by name with reflection. The lookups run once per class and are
 * cached in a ClassValue. bounds turns the four double values into an integer rectangle that
 * covers the widget, and returns UNKNOWN when the values cannot be measured. visible treats any
 * missing or failing accessor as visible, and children gives an empty list when there is no usable
 * iterable.
 */
package com.braroza;

import java.lang.reflect.Method;
import java.util.List;

public final class CustomWidgetBounds {
	public static final ShortcutLayout.Rect UNKNOWN = new ShortcutLayout.Rect(0, 0, 134_217_728, 134_217_728);
	private CustomWidgetBounds() {}

	/**
	 * Returns null instead of throwing when the method is absent or not accessible, so callers
	 * check each array slot for null.
	 */
	private static Method method(Class<?> type, String name) {
		try {
			return type.getMethod(name);
		} catch (NoSuchMethodException | SecurityException exception) {
			return null;
		}
	}

	// Accessors per widget class: x, y, width, height, visibility, children.
	private static final ClassValue<Method[]> ACCESS = new ClassValue<>() {
		@Override
		protected Method[] computeValue(Class<?> type) {
			// Slot order is fixed: bounds reads indexes 0 to 3, visible reads index 4 and children
			// reads index 5.
			return new Method[]{
				method(type, "getX"), method(type, "getY"),
				method(type, "getWidth"), method(type, "getHeight"),
				method(type, "isVisible"), method(type, "getChildren")
			};
		}
	};

	public static boolean visible(Object widget) {
		Method visible = ACCESS.get(widget.getClass())[4];
		if (visible == null) return true;
		try {
			// Only an explicit Boolean.FALSE hides a widget; true, null or any non-Boolean result
			// counts as visible.
			return !Boolean.FALSE.equals(visible.invoke(widget));
		} catch (ReflectiveOperationException | RuntimeException exception) {
			return true;
		}
	}

	public static ShortcutLayout.Rect bounds(Object widget) {
		Method[] m = ACCESS.get(widget.getClass());
		// If any geometry accessor is missing, the widget has no bounds at all (null), which is
		// different from UNKNOWN.
		for (int i = 0; i < 4; i++) if (m[i] == null) return null;
		try {
			double left = ((Number) m[0].invoke(widget)).doubleValue();
			double top = ((Number) m[1].invoke(widget)).doubleValue();
			double width = ((Number) m[2].invoke(widget)).doubleValue();
			double height = ((Number) m[3].invoke(widget)).doubleValue();
			if (!Double.isFinite(left) || !Double.isFinite(top)
				|| !Double.isFinite(width) || !Double.isFinite(height)) return UNKNOWN;
			// A zero or negative size means the widget is empty, so it also gets null.
			if (width <= 0 || height <= 0) return null;
			// Flooring the start and ceiling the end covers every partly covered pixel; for
			// example, left 1.5 and width 2 give x0 1 and x1 4, so the width is 3.
			double x0 = Math.floor(left);
			double y0 = Math.floor(top);
			double x1 = Math.ceil(left + width);
			double y1 = Math.ceil(top + height);
			// With these limits, x1 - x0 is at most 2^31 - 1, so the int casts below cannot
			// overflow.
			if (x0 < -(1 << 30) || y0 < -(1 << 30)
				|| x1 > (1 << 30) - 1 || y1 > (1 << 30) - 1)
				return UNKNOWN;
			return new ShortcutLayout.Rect((int) x0, (int) y0, (int) (x1 - x0), (int) (y1 - y0));
		} catch (ReflectiveOperationException | RuntimeException exception) {
			return UNKNOWN;
		}
	}

	/**
	 * Unlike visible and bounds, invocation failures reach the caller here; a missing accessor or
	 * a non-Iterable result gives an empty list.
	 */
	public static Iterable<?> children(Object widget) throws ReflectiveOperationException {
		Method children = ACCESS.get(widget.getClass())[5];
		if (children == null) return List.of();
		Object value = children.invoke(widget);
		return value instanceof Iterable<?> iterable ? iterable : List.of();
	}
}
