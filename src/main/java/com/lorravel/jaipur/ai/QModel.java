/*
 * Declares no members; RLBot takes a non-null instance in its constructor.
 */
package com.lorravel.jaipur.ai;

public class QModel {
}
