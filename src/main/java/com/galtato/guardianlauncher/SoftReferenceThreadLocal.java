/*
 * Base class whose subclasses supply a value of type T through initialValue.
 */
package com.galtato.guardianlauncher;

abstract class SoftReferenceThreadLocal<T> {
	protected abstract T initialValue();
}
