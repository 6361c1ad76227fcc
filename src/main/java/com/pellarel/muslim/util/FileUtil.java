/*
 * Declares an empty class; it holds no fields or methods at all.
 */
package com.pellarel.muslim.util;

public class FileUtil {
}
