package com.dravovex.KEF_Remote.System;

/**
 * Declares an empty class with no fields or methods.
 */
public class UpdateLog {
}
