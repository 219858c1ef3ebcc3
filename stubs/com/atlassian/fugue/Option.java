// Stand-in for the Atlassian plug-in framework API (fugue Option): a value or none.
package com.atlassian.fugue;

import java.util.NoSuchElementException;

public final class Option<T> {
	private static final Option<?> NONE = new Option<>(null);
	private final T value;

	private Option(T value) {
		this.value = value;
	}

	/**
	 * Accepts null here; fugue's some rejects it.
	 */
	public static <T> Option<T> some(T value) {
		return new Option<>(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> Option<T> none() {
		return (Option<T>) NONE;
	}

	public boolean isDefined() {
		return this != NONE;
	}

	public boolean isEmpty() {
		return this == NONE;
	}

	public T get() {
		if (isEmpty()) {
			throw new NoSuchElementException("none");
		}
		return value;
	}
}
