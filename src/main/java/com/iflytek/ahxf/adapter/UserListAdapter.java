/*
 * Declares an empty class with no fields or methods.
 */
package com.iflytek.ahxf.adapter;

public class UserListAdapter {
}
