/*
 * Names the two solver kinds a caller can select: PIO and QSOLVER.
 */
package jdp.strategy_helpers;

public enum SolverType {
PIO,QSOLVER
}
