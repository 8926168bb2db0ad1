package com.bravovio.ad.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a vendor class whose ads may play before a film. AdManager reads it at run time: a pick
 * with mask 16 takes only marked vendors, one with mask 32 only unmarked ones.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VendorMarker {
}
