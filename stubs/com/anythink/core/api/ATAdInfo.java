/*
 * Stand-in for TopOn's ATAdInfo: the adapter only passes it along.
 */
package com.anythink.core.api;

/**
 * No fields or getters, unlike TopOn's.
 */
public class ATAdInfo {
}
