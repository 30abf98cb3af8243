/*
 * Wraps one PerformanceStep, whose JSON type property picks its concrete class.
 */
package com.wellatec.goharvest.vo;

public class PerformanceCheckStep {

    public PerformanceStep question;
}
