// Small working replacement for xUtils 2: the exception its download manager declares.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
