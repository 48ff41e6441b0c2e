// Small working replacement for the maker's exception library: a type RootApplication only declares.
package com.iflytek.android.exception;

public class ExceptionHandler {
}
