package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that tests read or replace, so it is kept as it is.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AccessedByTests {
}
