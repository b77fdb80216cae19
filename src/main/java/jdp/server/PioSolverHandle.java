/*
 * Runs the solver as an OS process on its own thread and drives it by writing text commands to its
 * standard input while IOThreadHandler reads its output line by line. Only one command is tracked
 * at a time: sendCommand resets the reader's end marker, result buffer and both callbacks before
 * writing, so each new command replaces the previous one's wiring. When started with loading on,
 * the reader first waits for the registration line; the chain then optionally sets recalc
 * accuracy, optionally loads the current tree, and finally calls the start callback.
 */
package jdp.server;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Scanner;

import jdp.general_elements.TableSet;
import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class PioSolverHandle extends SolverHandle implements Runnable {

	private ProcessBuilder pb;
	private Process process = null;
	private OutputStream command_stream = null;
	IOThreadHandler outputHandler = null;
	private CommandResultCallable initCallBack = null;
	private CommandResultCallable failureCallBack = null;
    private Thread thread;

	// config arguments
	private String COMMAND;
	private String PARAMS;
	private String PIO_REGISTRATION;

	public PioSolverHandle(Properties properties, TableSet tableSet) {
		super(properties, tableSet, new PioSolverEngine());

		/* Configurations */
		COMMAND = properties.getProperty("command_jesolver");
		PARAMS = properties.getProperty("params_jesolver");
		PIO_REGISTRATION = properties.getProperty("pio_registration_jesolver");
		STRATEGY_FILE_EXTENSION = ".cfr";
		// Hands this handle to the engine so every engine command goes through this class's
		// sendCommand.
		command_engine.setSolverHandle(this);
	}

	@Override
	public void start(CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		initCallBack = callBack;
		failureCallBack = errorCallBack;
		// start returns at once; process start, reader setup and waitFor all happen on this
		// thread, so sendCommand is only usable once run has set outputHandler and command_stream.
		thread = new Thread(this);
	    thread.start();
	}

	@Override
	public void run() {
		run(true, initCallBack, failureCallBack);
	}
	
	@Override
	public void run(Boolean loadPioInstance, CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		Logger.log(LogLevel.DEBUG, "PIO INSTANCE " + session_id, "Starting PIO solver instance.");
		// COMMAND and PARAMS go to the process as two separate arguments, so PARAMS stays one
		// argument even if it contains spaces.
		pb = new ProcessBuilder(COMMAND, PARAMS);
		try {
			process = pb.start();
		} catch (IOException e1) {
            Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
                    "Error in process = pb.start(): " + e1.getMessage() 
                    + Logger.stackTraceToString(e1.getStackTrace()));
			if (errorCallBack != null) {
				try {
					// If the process can't start, no reader is made and the error callback gets
					// the exception message.
					errorCallBack.call(e1.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}

		int errCode = 0;
		try {
			outputHandler = new IOThreadHandler(process.getInputStream());

			outputHandler.setSessionId(session_id);
			
			if (loadPioInstance) {
				// The registration line is the first end marker, so post_run_call_back fires in
				// the reader thread when that line is read.
				outputHandler.setEndOfCurrentCommand(PIO_REGISTRATION);
				setCommandHash(PIO_REGISTRATION);
				outputHandler.setCommandResult("");
				outputHandler.setCommandErrorCallBack(errorCallBack);
				CommandResultCallable post_run_call_back = new CommandResultCallable() {
					
					@Override
					public void call(String result){
						CommandResultCallable post_load_set = new CommandResultCallable() {
							
							@Override
							public void call(String result){
								if (loadTreeOnStart) {
									command_engine.loadCurrentTree(callBack, errorCallBack);
								} else {
									try {
										callBack.call(result);
									} catch (Exception e) {
										Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
												"Error in outputHandler.setCommandCallBack: " + e.getMessage() 
												+ Logger.stackTraceToString(e.getStackTrace()));
									}
								}
							}
						};
						// With recalc off, the tree-load step runs straight away in the reader
						// thread, given the registration result.
						if (RECALC_ACCURACY) {
							command_engine.setRecalc(PioSolverHandle.this.RECALC_ACCURACY_DETAILS, post_load_set, errorCallBack);
						} else {
							try {
								post_load_set.call(result);
							} catch (Exception e) {
								Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
										"Error in outputHandler.setCommandCallBack: " + e.getMessage() 
										+ Logger.stackTraceToString(e.getStackTrace()));
							}
						}
					}
				};
				outputHandler.setCommandCallBack(post_run_call_back);
			}
			command_stream = process.getOutputStream();

			outputHandler.start();
			// This thread blocks until the process exits; close interrupts it, which ends the wait
			// through the InterruptedException handler.
			errCode = process.waitFor();
		} catch (InterruptedException e2) {
            Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
                    "Error in InterruptedException e2: " + e2.getMessage() 
                    + Logger.stackTraceToString(e2.getStackTrace()));
		} catch (StrategyException e) {
			Logger.log(LogLevel.ERROR, "LOAD_ERROR",
					e.getMessage());
		}
	}

	@Override
	public void sendCommand(String command, String expected_end,
			CommandResultCallable callBack, CommandResultCallable errorCallBack) {
		// Each command is sent as one line ending in the platform line separator.
		String command_to_send = command
				+ System.getProperty("line.separator");

		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
				command_stream));
		Logger.log(LogLevel.INFO,
				"PIO COMMAND " + session_id, command_to_send);
		try {
			// Reader state is reset before writing, so reply lines read after this point are
			// gathered and dispatched for this command.
			outputHandler.setEndOfCurrentCommand(expected_end);
			outputHandler.setCommandResult("");
			outputHandler.setCommandCallBack(callBack);
			outputHandler.setCommandErrorCallBack(errorCallBack);
			out.write(command_to_send);
			out.flush();
		} catch (IOException e) {
			String error_msg = "Error in PioSolverHandle.sendCommand: " + e.getMessage() 
					+ Logger.stackTraceToString(e.getStackTrace());
			Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id, error_msg);
			try {
				// A null errorCallBack here throws inside the call, which is caught and printed.
				errorCallBack.call(error_msg);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void sendCommand(String command, String expected_end,
			CommandResultCallable callBack) {
		sendCommand(command, expected_end, callBack, null);
	}

	@Override
	public void sendCommand(String command, 
			CommandResultCallable callBack,
			CommandResultCallable errorCallBack) {
		// No end marker: each reply line goes to callBack as it arrives instead of being gathered.
		sendCommand(command, null, callBack, errorCallBack);
	}

	@Override
	public void sendCommand(String command, String expected_end) {
		sendCommand(command, expected_end, null, null);

	}

	@Override
	public void sendCommand(String command) {
		sendCommand(command, null, null, null);
	}

	@Override
	public void close() {
		// Stops the run thread first, then kills the process, then closes its input stream; each
		// step is skipped while its object is still null.
		if(thread != null) {
			Logger.log(LogLevel.DEBUG, "PIO INSTANCE " + session_id, "Closing PIO solver thread.");
			thread.interrupt();
		}
		if (process != null) {
			Logger.log(LogLevel.DEBUG, "PIO INSTANCE " + session_id, "Closing PIO solver OS process.");
			process.destroy();
		}
		try {
			if (command_stream != null) {
				command_stream.close();
			}
		} catch (IOException e) {
            Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
                    "Error in PioSolverHandle.close(): " + e.getMessage() 
                    + Logger.stackTraceToString(e.getStackTrace()));
		}
	}

	/**
	 * Reads the process output on its own thread and dispatches each line against the current end
	 * marker; its fields are written by sendCommand on another thread while run reads them.
	 */
	private static class IOThreadHandler extends Thread {
		private InputStream inputStream;
		/**
		 * Every line read is appended here and never cleared.
		 */
		private StringBuilder output = new StringBuilder();

		private String endOfCurrentCommand = null;

		private String commandResult = "";

		private CommandResultCallable commandCallBack = null;
		private CommandResultCallable commandErrorCallBack = null;

		private String session_id = "";

		public void setSessionId(String session_id) {
			this.session_id = session_id;
		}

		public void setCommandCallBack(CommandResultCallable commandCallBack) {
			this.commandCallBack = commandCallBack;
		}

		public void setCommandErrorCallBack(
				CommandResultCallable commandErrorCallBack) {
			this.commandErrorCallBack = commandErrorCallBack;
		}

		IOThreadHandler(InputStream inputStream) {
			this.inputStream = inputStream;
		}

		@Override
		public void run() {
			Scanner br = null;
			
			try {
				br = new Scanner(new InputStreamReader(inputStream));
				
			    System.out.println("Scanner ID: " + br.toString());
				String line = null;
				while (br.hasNextLine()) {
					line = br.nextLine();
					output.append(line + System.getProperty("line.separator"));
					Logger.log(LogLevel.DEBUG, "PIO RESPONSE " + session_id, line);
					
					// Marker matching ignores case; the marker line itself is not added to
					// commandResult, and the callback gets the text gathered since the last reset.
					// The marker stays set after a match until the next sendCommand replaces it.
					if (endOfCurrentCommand != null
							&& line.equalsIgnoreCase(getEndOfCurrentCommand())) {
						if (commandCallBack != null) {
							try {
								commandCallBack.call(commandResult);
							} catch (Exception e) {
								Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
										"Error in PioSolverHandle.commandCallBack.call(commandResult): " + e.getMessage() + "  " + e.toString()
										+ Logger.stackTraceToString(e.getStackTrace()));
							}
						}
					} else if (endOfCurrentCommand == null
							&& commandCallBack != null) {
						// no end marker expected: every line goes straight to the callback
						try {
							commandCallBack.call(line);
						} catch (Exception e) {
							Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
									"Error in PioSolverHandle.commandCallBack.call(line): " + e.getMessage() + "  " + e.toString()
									+ Logger.stackTraceToString(e.getStackTrace()));
						}
					} else if (line.equalsIgnoreCase("Enter your activation key:")) {
						// Reached only when a marker is set but this line doesn't match it, or
						// when neither marker nor callback is set; the prompt line reports the
						// missing registration.
						try {
							commandErrorCallBack.call("Solver instance is not registered. Activation key is required.");
						} catch (Exception e) {
							Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
									"Error in PioSolverHandle.commandErrorCallBack.call(line): "  + e.getMessage() + "  " + e.toString()
									+ Logger.stackTraceToString(e.getStackTrace()));
						}
					} else {
						// Non-marker lines are gathered; a line starting with "ERROR" also goes to
						// the error callback, yet gathering continues until the marker arrives.
						commandResult = commandResult.concat(line).concat(System.getProperty("line.separator"));
						if (line.startsWith("ERROR")
								&& commandErrorCallBack != null) {
							try {
								commandErrorCallBack.call(line);
							} catch (Exception e) {
								Logger.log(LogLevel.ERROR, "EXCEPTION " + session_id,
										"Error in PioSolverHandle.commandErrorCallBack.call(line): "  + e.getMessage() + "  " + e.toString()
										+ Logger.stackTraceToString(e.getStackTrace()));
							}
						}
					}
				}
			} finally {
				// Closing the scanner also closes the process output stream it wraps.
				br.close();
			}
		}

		public StringBuilder getOutput() {
			return output;
		}

		public String getEndOfCurrentCommand() {
			return endOfCurrentCommand;
		}

		public void setEndOfCurrentCommand(String endOfCurrentCommand) {
			this.endOfCurrentCommand = endOfCurrentCommand;
		}

		public void setCommandResult(String commandResult) {
			this.commandResult = commandResult;
		}

	};
}
