/*
 * Declares an empty class with no fields or methods.
 */
package com.dravovex.KEF_Remote.DataBase;

public class DBHelper {
}
