/*
 * Adds nothing to SolverEngine; QSolverHandle gets the inherited behaviour unchanged.
 */
package jdp.server;

public class QSolverEngine extends SolverEngine{

}
