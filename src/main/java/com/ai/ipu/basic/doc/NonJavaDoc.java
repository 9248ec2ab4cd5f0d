package com.ai.ipu.basic.doc;

/**
 * Marks a member that is left out of the documentation.
 */
public @interface NonJavaDoc {
}
