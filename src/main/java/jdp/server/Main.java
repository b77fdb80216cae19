/*
 * Runs a JavaFX test window for a solver handle and starts the bot server. start loads four
 * property files and three strategy maps, initializes the position, range and hand-strength maps
 * from them, then builds a grid of text fields and buttons. Every button that acts on the solver
 * goes through the single pio_instance field, which each GAME, TEST, Init Solver click or
 * test-file line closes and replaces. GAME starts the solver in a background Service and then
 * walks its tree through loadNode, which lists each node's children as buttons in vbox with this
 * hand's strategy frequencies and marks one picked at random by weight. The test-file path reads
 * lines of original and expected cards and checks the card mapping after the flop, turn and river.
 */
package jdp.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import jdp.general_elements.TableSet;
import jdp.hand_rank.HandStrengthMap;
import jdp.hand_rank.NutHandStrengthMap;
import jdp.hand_solver.Card;
import jdp.hand_solver.CardLine;
import jdp.river_recalculate.QsolverManager;
import jdp.strategy_helpers.PlayerPositionMap;
import jdp.strategy_helpers.PlayerRangeMap;
import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;

public class Main extends Application {

	/**
	 * Mapper loaded from the file strategy_map at start and replaced by Reload map; it is the one
	 * passed to setOriginalFlop by GAME, TEST and each test-file line.
	 */
	public static StrategyMapper strategyMap = new StrategyMapper();
	/**
	 * Loaded at start from strategy_map_jesolver; a read failure here ends start before any window
	 * is shown. Being public and static, it is reached through the class rather than an instance.
	 */
	public static StrategyMapper strategyMap_jesolver = new StrategyMapper();
	/**
	 * Loaded at start from strategy_map_v2, after the other two maps; like them, a failed read
	 * ends start early.
	 */
	public static StrategyMapper strategyMap_v2 = new StrategyMapper();
	
	/**
	 * Holds config.properties. Each PioSolverHandle built here receives it, and start reads
	 * bot_server_port and bot_server_password from it.
	 */
	public static Properties prop = new Properties();
	/**
	 * Holds ranges.txt and is handed to PlayerRangeMap.init in start, so loadProperties must run
	 * before that call.
	 */
	public static Properties rangeProp = new Properties();
	/**
	 * Holds hand_strength.txt, handed to HandStrengthMap.init in start.
	 */
	public static Properties handStrengthProp = new Properties();
	/**
	 * Holds nut_hand_strength.txt, handed to NutHandStrengthMap.init in start.
	 */
	public static Properties nutHandStrengthProp = new Properties();
	
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }

    /**
     * Loads the four files from the working directory in a fixed order inside one try. An
     * IOException on one file, such as a missing ranges.txt, skips every later file and leaves
     * those Properties empty; the error is only printed and start carries on.
     */
    public void loadProperties()
    {
    	InputStream input = null;
    	InputStream input2 = null;
    	InputStream input3 = null;
    	InputStream input4 = null;
        try {
        
            input = new FileInputStream("config.properties");
            prop.load(input);
            
            input2 = new FileInputStream("ranges.txt");        
            rangeProp.load(input2);   
            
            input3 = new FileInputStream("hand_strength.txt");        
            handStrengthProp.load(input3);
            
            input4 = new FileInputStream("nut_hand_strength.txt");        
            nutHandStrengthProp.load(input4);
        } 
        catch (IOException ex) {
            ex.printStackTrace();
        } 
        finally {
            // Closes whichever streams were opened; a stream still null was never opened because
            // an earlier file failed. If one close throws, the closes after it in this block are
            // skipped.
            try {
				if (input != null)
					input.close();
				if (input2 != null)
					input2.close();
				if (input3 != null)
					input3.close();
				if (input4 != null)
					input4.close();
			} 
            catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * The four card fields are created with the instance so the handlers and loadNode can read
     * them; start only places them in the grid and sets their default text.
     */
    final TextField flop = new TextField();
    final TextField turn = new TextField();
    final TextField river = new TextField();
    final TextField hand = new TextField();
    /**
     * The one solver handle every button works on. It is null until GAME, TEST, Init Solver or a
     * test line creates one, and each of those closes the previous handle before replacing it.
     */
    SolverHandle pio_instance = null;
    /**
     * label, label2, labelTurn and labelRiver show "typed --> mapped" text written by
     * setResultLabels; loadNode also writes labelTurn and labelRiver.
     */
    Label label = null;
    Label label2 = null;
    Label labelTurn = null;
    Label labelRiver = null;
    Label server_information = null;
    /**
     * Passed to MultiThreadBotServer.StartServer at the end of start.
     */
    Label bot_server_information = null;
    Label resave_script_information = null;
    /**
     * Holds one button per child of the node last shown by loadNode; cleared and refilled for each
     * node that is not a card deal.
     */
    VBox vbox = null;

    /**
     * Each of the three strategy map reads returns from start on IOException, so in that case no
     * window appears and the bot server is not started.
     */
    @Override public void start(final Stage stage) {
    	// Tags log output with this Application instance's hash code as its id.
    	Logger.setApplicationId(String.valueOf(this.hashCode()));
        
        // Must run before the init calls below, which read rangeProp, handStrengthProp and
        // nutHandStrengthProp.
        loadProperties();
        
        Path path = FileSystems.getDefault().getPath("strategy_map");
        try {
			List<String> strategy_map_source = Files.readAllLines(path, StandardCharsets.UTF_8);
			strategyMap.load(strategy_map_source);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
        path = FileSystems.getDefault().getPath("strategy_map_jesolver");
        try {
        	List<String> strategy_map_source_jesolver = Files.readAllLines(path, StandardCharsets.UTF_8);
        	strategyMap_jesolver.load(strategy_map_source_jesolver);
        } 
		catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
        
        path = FileSystems.getDefault().getPath("strategy_map_v2");
        try {
        	List<String> strategy_map_source_v2 = Files.readAllLines(path, StandardCharsets.UTF_8);
        	strategyMap_v2.load(strategy_map_source_v2);
        }
        catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		// Runs only after every file above has loaded; the three init calls take the Properties
		// filled by loadProperties, and the result of QsolverManager.getInstance() is discarded.
		PlayerPositionMap.initMap();
		QsolverManager.getInstance();
		PlayerRangeMap.init(rangeProp);
		HandStrengthMap.init(handStrengthProp);
		NutHandStrengthMap.init(nutHandStrengthProp);
		
    	// Closing the main window stops the bot server started at the end of start.
    	stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent we) {
            	Logger.log(LogLevel.DEBUG, "MAIN WINDOW", "Closing main screen.");
            	MultiThreadBotServer.stopServer();
            }
        }); 
    	
    	//Setup window
    	Group root = new Group();
        // The Group given to the Scene is swapped for grid a few lines down, so grid is the real
        // root of the 500 by 600 window.
        Scene scene = new Scene(root, 500, 600);
        stage.setScene(scene);
        stage.setTitle("Text Field Sample");
        GridPane grid = new GridPane();
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setVgap(5);
        grid.setHgap(5);
        scene.setRoot(grid);
        // Base row for the sections below; each resets it to 10 and places rows as offsets: flop
        // 10, flop result 11, hand 12, hand result 13, turn 14, river 15, vbox 16, bot server 18.
        // Rows 0 to 2 hold the solver controls.
        int i;
        
        {
        	final TextField name = new TextField();
            name.setPrefColumnCount(10);
            name.setText("wine");
            GridPane.setConstraints(name, 1, 0);
            grid.getChildren().add(name);
            
            final TextField solver_path = new TextField();
            solver_path.setText("PioSOLVER-pro15.exe");
            GridPane.setConstraints(solver_path, 1, 1);
            grid.getChildren().add(solver_path);
            Button submit = new Button("Init Solver");
            GridPane.setConstraints(submit, 2, 1);
            grid.getChildren().add(submit);
            submit.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                    // The handle gets a fresh TableSet with game type DEFAULT, and
                    // FirstLineService runs it on a background thread with loadPioInstance false
                    // and no load callback.
                    TableSet tempTableSet = new TableSet();
                    tempTableSet.setGameType("DEFAULT");
                	// Each click closes and replaces pio_instance. The Send command button and the
                	// turn and river tests act on whichever handle was created last.
                	if (pio_instance != null) {
                		pio_instance.close();
                	}
                	pio_instance = new PioSolverHandle(prop, tempTableSet);
                	FirstLineService service = new FirstLineService(pio_instance);
                    service.start();
                }
            });
            

            final TextField command = new TextField();
            command.setPrefColumnCount(15);
            command.setText("is_ready");
            GridPane.setConstraints(command, 1, 2);
            grid.getChildren().add(command);
            Button send_command = new Button("Send command");
            GridPane.setConstraints(send_command, 2, 2);
            grid.getChildren().add(send_command);
            send_command.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                	// Does nothing until a handle exists; otherwise sends the typed command text
                	// through the current handle.
                	if (pio_instance != null)
                	{
                		pio_instance.sendCommand(command.getText(), "is_ready ok!");
                	}
                }
            });
        }

        //---------------------Flop---------------------------------
        {
	        i = 10;
	        final Label label6 = new Label();
	        GridPane.setConstraints(label6, 0, i);
	        grid.getChildren().add(label6);
	        label6.setText("Flop");
	        flop.setPrefColumnCount(15);
	        flop.setPromptText("Enter what is your hand");
	        flop.setText("Th Tc Ac");
	        GridPane.setConstraints(flop, 1, i);
	        grid.getChildren().add(flop); 
	        
	        
	        // Flop result row 11, spanning three columns so the mapped text is not clipped to
	        // column 0.
	        label = new Label();
	        GridPane.setConstraints(label, 0 , i + 1);
	        GridPane.setColumnSpan(label, 3);
	        grid.getChildren().add(label);
	        
	       
	
	        Button start_game = new Button("GAME");
	        GridPane.setConstraints(start_game, 2, i);
	        grid.getChildren().add(start_game);
	        // One chooser is reused by every Run tests click.
	        final FileChooser fileChooser = new FileChooser();
	        Button run_test_file = new Button("Run tests command");
	        GridPane.setConstraints(run_test_file, 3, i);
	        grid.getChildren().add(run_test_file);
	        
	        run_test_file.setOnAction(new EventHandler<ActionEvent>() {
	            @Override
	            public void handle(final ActionEvent e) {
	              	// showOpenDialog blocks until the user picks a file or cancels; cancel gives
	              	// null and no test runs.
	              	File file = fileChooser.showOpenDialog(stage);
	              	if (file != null) {
	              		openFile(file);
	              	}
	            }
	        });         
	        start_game.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                	// GAME builds a new handle, maps the flop with strategyMap and then the hand,
                	// sets the fixed position BBVSBU and runs the solver in the background with
                	// loadPioInstance true. When loading finishes, the callback opens the root
                	// node r:0 through loadNode.
                	String flop_text = flop.getText();
                	String hand_text = hand.getText();
                	
                	TableSet tempTableSet = new TableSet();
                    tempTableSet.setGameType("DEFAULT");
                    
                	if (pio_instance != null) {
                		pio_instance.close();
                	}
                	pio_instance = new PioSolverHandle(prop, tempTableSet); 
                	pio_instance.setOriginalFlop(flop_text, strategyMap);
                	try {
						pio_instance.setHand(hand_text);
					} 
                	catch (StrategyException e1) {
						e1.printStackTrace();
					}
	                pio_instance.setPlayerPosition("BBVSBU");
	                FirstLineService service = new FirstLineService(pio_instance, true);
	                service.setCallbackOnLoad(new CommandResultCallable() {
                         public void call(String result)
                         {
                     		loadNode("r:0");
                         }
	                });
	                service.start();
	                // Runs right after service.start() rather than when the service ends, so it
	                // shows the card mapping made by setOriginalFlop and setHand above.
	                setResultLabels();
                }
            });
        }
                
        //---------------------Hand---------------------------------
        {
	        i = 10;
	        // This local label only shows the word Hand; it hides the field label inside this
	        // block, so setResultLabels still writes to the flop result label in row 11.
	        final Label label = new Label();
	        GridPane.setConstraints(label, 0, i + 2);
	        grid.getChildren().add(label);
	        label.setText("Hand");
	        hand.setPrefColumnCount(15);
	        hand.setPromptText("Enter what is your hand");
	        hand.setText("Qh Td");
	        GridPane.setConstraints(hand, 1, i + 2);
	        grid.getChildren().add(hand); 
	        
	        label2 = new Label();
	        GridPane.setConstraints(label2, 0, i + 3);
	        GridPane.setColumnSpan(label2, 3);
	        grid.getChildren().add(label2);
	        
	        Button reloadMapButton = new Button("Reload map");
	        GridPane.setConstraints(reloadMapButton, 2, i + 2);
	        grid.getChildren().add(reloadMapButton);
	        reloadMapButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                	
                	// Reload map reads strategy_map again. The new StrategyMapper is created only
                	// after readAllLines succeeds, so a read failure keeps the old map; later
                	// GAME, TEST and test runs pass the new one to setOriginalFlop.
                	Path path = FileSystems.getDefault().getPath("strategy_map");
                    try {
            			List<String> strategy_map_source = Files.readAllLines(path, StandardCharsets.UTF_8);
            			strategyMap = new StrategyMapper();
            			strategyMap.load(strategy_map_source);
            		} 
            		catch (IOException e1) {
            			e1.printStackTrace();
            			return;
            		}
                }
	        });
	
	        Button start_test = new Button("TEST");
	        GridPane.setConstraints(start_test, 3, i + 2);
	        grid.getChildren().add(start_test);        
	        start_test.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                	// TEST does the same card mapping as GAME on a fresh handle but starts no
                	// service, so only the result labels change.
                	TableSet tempTableSet = new TableSet();
                    tempTableSet.setGameType("DEFAULT");
                    
                	if (pio_instance != null) {
                		pio_instance.close();
                	}
                	pio_instance = new PioSolverHandle(prop, tempTableSet); 
                	pio_instance.setOriginalFlop(flop.getText(), strategyMap);
                	try {
						pio_instance.setHand(hand.getText());
					} catch (StrategyException e1) {
						e1.printStackTrace();
					}
	                pio_instance.setPlayerPosition("BBVSBU");
	                setResultLabels();
                }
            });
        }    
        
        //Turn
        //-----------------------------------------------
        { 
        	i = 10;
        	final Label label = new Label();
	        GridPane.setConstraints(label, 0, i + 4);
	        grid.getChildren().add(label);
	        label.setText("Turn");
	        turn.setPrefColumnCount(15);
	        turn.setPromptText("Turn");
	        turn.setText("Qc");
	        GridPane.setConstraints(turn, 1, i + 4);
	        grid.getChildren().add(turn); 
	        labelTurn = new Label();
	        GridPane.setConstraints(labelTurn, 2, i + 4);
	        grid.getChildren().add(labelTurn);
	                
        	Button test_turn = new Button("TEST TURN");
	        GridPane.setConstraints(test_turn, 3, i + 4);
	        grid.getChildren().add(test_turn); 
	        test_turn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                	// Nothing to map before a GAME, TEST or Init Solver click has created a handle.
                	if (pio_instance == null) {
                		return;
                	}
                	try {
						// Maps the turn card on the current handle; a StrategyException is printed
						// and the labels are still refreshed from what the handle reports.
						pio_instance.setTurn(turn.getText());
					} catch (StrategyException e1) {
						e1.printStackTrace();
					}
	                setResultLabels();
                }
            });
        }
     
        //River
        //-----------------------------------------------
        { 
        	i = 10;
        	final Label label = new Label();
	        GridPane.setConstraints(label, 0, i + 5);
	        grid.getChildren().add(label);
	        label.setText("River");
	        river.setPrefColumnCount(15);
	        river.setPromptText("River");
	        river.setText("5d");
	        GridPane.setConstraints(river, 1, i + 5);
	        grid.getChildren().add(river); 
	        labelRiver = new Label();
	        GridPane.setConstraints(labelRiver, 2, i + 5);
	        grid.getChildren().add(labelRiver);
	                
        	Button test_river = new Button("TEST RIVER");
	        GridPane.setConstraints(test_river, 3, i + 5);
	        grid.getChildren().add(test_river); 
	        
	        test_river.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(final ActionEvent e) {
                	if (pio_instance == null) {
                		return;
                	}
                	try {
						// Same as TEST TURN for the river card, with null as the second argument.
						pio_instance.setRiver(river.getText(), null);
					} catch (StrategyException e1) {
						e1.printStackTrace();
					}
	                setResultLabels();                 
                }
            });
        }

        //---------------------------------------------------------
        {
        	Label label6 = new Label();
            GridPane.setConstraints(label6, 0, i + 8);
	        grid.getChildren().add(label6);
	        label6.setText("BOT SERVER");
	        bot_server_information = new Label();
	        GridPane.setConstraints(bot_server_information, 1, i + 8);
	        grid.getChildren().add(bot_server_information);
	        // Starts the bot server with port and password from config.properties. A missing or
	        // non-numeric bot_server_port makes Integer.valueOf throw NumberFormatException before
	        // stage.show runs.
	        MultiThreadBotServer.StartServer(Integer.valueOf(prop.getProperty("bot_server_port")),prop.getProperty("bot_server_password"), bot_server_information);
        }

        //--------------------------------------------------------------------------
        
       vbox = new VBox();
       vbox.setPadding(new Insets(10));
       vbox.setSpacing(8);
       // Row 16, spanning three columns; loadNode fills it with child buttons.
       GridPane.setConstraints(vbox, 0, i+6);
       GridPane.setColumnSpan(vbox, 3);
       grid.getChildren().add(vbox);

        stage.show();
    }
    
    /**
     * Runs one SolverHandle.run call on a background thread each time the Service is started. The
     * handle, flag and callback are read when the task runs, so setters must be called before
     * start.
     */
    private static class FirstLineService extends Service<String> {		
    	private SolverHandle handle = null;
    	private boolean loadPioInstance = false;
    	private CommandResultCallable callBackOnLoad = null;
   	
    	public FirstLineService(final SolverHandle value) {
    		handle = value;
    	}
    	
    	/**
    	 * The Boolean is unboxed into the primitive field, so passing null throws
    	 * NullPointerException.
    	 */
    	public FirstLineService(final SolverHandle value, final Boolean loadPioInstance) {
    		handle = value;
    		this.loadPioInstance = loadPioInstance;
    	}
    	
    	public void setCallbackOnLoad(CommandResultCallable onLoad){
    		callBackOnLoad = onLoad;
    	}
    		  	      
		public final void setSolver(SolverHandle value) {
			handle = value;
		}
	
		/**
		 * Service calls createTask on every start; the task passes the stored flag and callback
		 * plus a null third argument to handle.run, and the String it returns is not read by the
		 * callers here.
		 */
		protected Task<String> createTask() {
		  	return new Task<String>() {
		  		protected String call() {  
		  			System.out.println("task call");
		  			handle.run(loadPioInstance, callBackOnLoad, null);
		  			return "baigta";
		  		}
		  	};
		  }
	}
    
    /**
     * getLast and removeLast index size()-1, so on an empty list both throw
     * IndexOutOfBoundsException.
     */
    private static class FileList extends ArrayList<File> {
	    public File getLast() {
	        return get(size() - 1);
	    }
	    
	    public void removeLast() {
	        remove(size() - 1);
	    }
	}
    
    /**
     * Reads the chosen file as UTF-8 and runs each test line in order on the calling FX thread.
     * Blank lines and lines starting with ### are skipped, so ### marks comment lines. A failing
     * test returns false, but the loop goes on to the next line; pass or fail is only logged.
     */
    private void openFile(File file_in)
    {
    	Path path = FileSystems.getDefault().getPath(file_in.getAbsolutePath());
    	try {
			List<String> fileLines = Files.readAllLines(path, StandardCharsets.UTF_8);
			
			for (int i = 0; i < fileLines.size(); i++) {
				String line = fileLines.get(i);
				if (!line.equals("\n") && !line.trim().isEmpty()&& !line.startsWith("###"))
				{
					runTest(line);
					// Closes the handle runTest created for this line; pio_instance still refers
					// to it until the next click or test line replaces it.
					pio_instance.close();
				}
			}
		}
    	catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * A test line has four segments split on ###: segment 0 holds the original Hand, Flop, Turn
     * and River, and segments 1 to 3 hold the expected mapped cards after the flop, turn and river
     * stages. Each stage maps the next street on the same fresh handle and compares with its
     * segment; the first mismatch or StrategyException logs the values and returns false.
     */
    private Boolean runTest(String testLine)
    {
    	TableSet tempTableSet = new TableSet();
    	tempTableSet.setGameType("DEFAULT");         
    	// Each test line gets a fresh handle so no state carries over from the previous line.
    	// openFile closes it after the test; a handle left by a button click is closed here.
    	if (pio_instance != null) {
    		pio_instance.close();
    	}
    	pio_instance = new PioSolverHandle(prop, tempTableSet); 
    	
    	// Example: "Hand:QhTd Flop:ThTcAc Turn:Qc River:5d###Hand:...###...###..." gives
    	// table_sets[0] with the originals. A line with fewer than four segments throws
    	// ArrayIndexOutOfBoundsException once a stage reaches its missing segment.
    	String[] table_sets = testLine.split("###");
    	
    	String current_hand = getValue(table_sets[0], "Hand:");
    	String current_flop = getValue(table_sets[0], "Flop:");
    	String current_turn = getValue(table_sets[0], "Turn:");
    	String current_river = getValue(table_sets[0], "River:");
    	String result_hand = "";
    	String result_flop = "";
    	String result_turn = "";
    	String result_river = "";
    	
    	try {
    		Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", "========================================================================================================");
    		Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", testLine);
    		Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", "----------------------------TESTING FLOP-------------------------------------");
        	// Streets are set in the order flop, hand, turn, river on this handle, the same order
        	// GAME, TEST TURN and TEST RIVER use.
        	pio_instance.setOriginalFlop(current_flop, strategyMap);
        	pio_instance.setHand(current_hand);
        	result_hand = pio_instance.getSolvedHand();
    		result_flop = pio_instance.getSolvedTable();
    		String exp1_hand = getValue(table_sets[1], "Hand:");
        	String exp1_flop = getValue(table_sets[1], "Flop:");
        	
        	// On mismatch the expected cards are rebuilt as Card objects to log them in CardLine's
        	// readable form. getValue output is spaced, so for "Th Tc Ac" substrings 0-2, 3-5 and
        	// 6-8 give Th, Tc and Ac, and the hand "Qh Td" gives Qh and Td.
        	if (!exp1_hand.equals(result_hand) || !exp1_flop.equals(result_flop)) {
        		List<Card> temp_list	   = new ArrayList<Card>();
        		temp_list.add(new Card(exp1_flop.substring(0, 2)));
        		temp_list.add(new Card(exp1_flop.substring(3, 5)));
        		temp_list.add(new Card(exp1_flop.substring(6, 8)));
	        	// The copy is taken before the hand cards are added, so temp_list ends as table
	        	// plus hand and temp_table_list as table only.
	        	List<Card> temp_table_list = new ArrayList<Card>(temp_list);
	        	
	        	Card hand1 = new Card(exp1_hand.substring(0, 2));
	        	Card hand2 = new Card(exp1_hand.substring(3, 5));
	        	temp_list.add(hand1);
	        	temp_list.add(hand2);
	        	
	        	List<Card> temp_hand_list = new ArrayList<Card>();
	        	temp_hand_list.add(hand1);
	        	temp_hand_list.add(hand2);
	        	
	    		Logger.log(LogLevel.INFO, "EXPECTED", CardLine.getHumanReadableCardLine(new CardLine(temp_list).getLine()) 
	    										+ "   hand: " +
	    										CardLine.getHumanReadableCardLine(new CardLine(temp_hand_list).getLine()) + 
	    										"   table: " +
	    										CardLine.getHumanReadableCardLine(new CardLine(temp_table_list).getLine()));
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "-------------------------------FAILED----------------------------------------");
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "Original: " + current_hand + "   " + current_flop);
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", " Changed: " + result_hand + "   " + result_flop);
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "Expected: " + exp1_hand + "   " + exp1_flop);
	    		return false;
        	}
        	
        	Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", "----------------------------TESTING TURN-------------------------------------");
        	// Turn stage: maps the turn on the same handle and re-reads hand and flop as well,
        	// since segment 2 lists all three.
        	pio_instance.setTurn(current_turn);
        	result_hand = pio_instance.getSolvedHand();
    		result_flop = pio_instance.getSolvedTable();
    		result_turn = pio_instance.getSolvedTurn();
    		
    		String exp2_hand = getValue(table_sets[2], "Hand:");
        	String exp2_flop = getValue(table_sets[2], "Flop:");
        	String exp2_turn = getValue(table_sets[2], "Turn:");
        	
        	if (!exp2_hand.equals(result_hand) || !exp2_flop.equals(result_flop) || !exp2_turn.equals(result_turn)) {
        		List<Card> temp_list	   = new ArrayList<Card>();
        		temp_list.add(new Card(exp2_flop.substring(0, 2)));
        		temp_list.add(new Card(exp2_flop.substring(3, 5)));
        		temp_list.add(new Card(exp2_flop.substring(6, 8)));
        		// The turn is a single card, so the whole expected turn string goes to Card.
        		temp_list.add(new Card(exp2_turn));
	        	List<Card> temp_table_list = new ArrayList<Card>(temp_list);
	        	
	        	Card hand1 = new Card(exp2_hand.substring(0, 2));
	        	Card hand2 = new Card(exp2_hand.substring(3, 5));
	        	temp_list.add(hand1);
	        	temp_list.add(hand2);
	        	
	        	List<Card> temp_hand_list = new ArrayList<Card>();
	        	temp_hand_list.add(hand1);
	        	temp_hand_list.add(hand2);
	        	
	    		Logger.log(LogLevel.INFO, "EXPECTED", CardLine.getHumanReadableCardLine(new CardLine(temp_list).getLine()) 
	    										+ "   hand: " +
	    										CardLine.getHumanReadableCardLine(new CardLine(temp_hand_list).getLine()) + 
	    										"   table: " +
	    										CardLine.getHumanReadableCardLine(new CardLine(temp_table_list).getLine()));
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "-------------------------------FAILED----------------------------------------");
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "Original: " + current_hand + "   " + current_flop + "   " + current_turn);
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", " Changed: " + result_hand + "   " + result_flop + "   " + result_turn);
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "Expected: " + exp2_hand + "   " + exp2_flop + "   " + exp2_turn);
	    		return false;
        	}
        	
        	
        	Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", "---------------------------TESTING RIVER-------------------------------------");
        	// River stage: all four values are compared, and passing here is the only way to reach
        	// the SUCCESS log.
        	pio_instance.setRiver(current_river, null);
        	result_hand = pio_instance.getSolvedHand();
    		result_flop = pio_instance.getSolvedTable();
    		result_turn = pio_instance.getSolvedTurn();
    		result_river = pio_instance.getSolvedRiver();
    		
    		String exp3_hand = getValue(table_sets[3], "Hand:");
        	String exp3_flop = getValue(table_sets[3], "Flop:");
        	String exp3_turn = getValue(table_sets[3], "Turn:");
        	String exp3_river = getValue(table_sets[3], "River:");
        	
        	if (!exp3_hand.equals(result_hand) || !exp3_flop.equals(result_flop) || !exp3_turn.equals(result_turn) ||  !exp3_turn.equals(result_turn) || !exp3_river.equals(result_river)) {
        		List<Card> temp_list	   = new ArrayList<Card>();
        		temp_list.add(new Card(exp3_flop.substring(0, 2)));
        		temp_list.add(new Card(exp3_flop.substring(3, 5)));
        		temp_list.add(new Card(exp3_flop.substring(6, 8)));
        		temp_list.add(new Card(exp3_turn));
        		temp_list.add(new Card(exp3_river));
	        	List<Card> temp_table_list = new ArrayList<Card>(temp_list);
	        	
	        	Card hand1 = new Card(exp3_hand.substring(0, 2));
	        	Card hand2 = new Card(exp3_hand.substring(3, 5));
	        	temp_list.add(hand1);
	        	temp_list.add(hand2);
	        	
	        	List<Card> temp_hand_list = new ArrayList<Card>();
	        	temp_hand_list.add(hand1);
	        	temp_hand_list.add(hand2);
	        	
	    		Logger.log(LogLevel.WARN, "EXPECTED", CardLine.getHumanReadableCardLine(new CardLine(temp_list).getLine()) 
	    										+ "   hand: " +
	    										CardLine.getHumanReadableCardLine(new CardLine(temp_hand_list).getLine()) + 
	    										"   table: " +
	    										CardLine.getHumanReadableCardLine(new CardLine(temp_table_list).getLine()));
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "-------------------------------FAILED----------------------------------------");
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "Original: " + current_hand + "   " + current_flop + "   " + current_turn + "   " + current_river);
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", " Changed: " + result_hand + "   " + result_flop + "   " + result_turn + "   " + result_river);
	    		Logger.log(LogLevel.WARN, "CARD_CHANGE_TEST", "Expected: " + exp3_hand + "   " + exp3_flop + "   " + exp3_turn + "   " + exp3_river);
	    		return false;
        	}
        	
        } 
    	catch (StrategyException e) {
    		Logger.log(LogLevel.ERROR, "CARD_CHANGE_TEST", e.getMessage());
    		Logger.log(LogLevel.ERROR, "CARD_CHANGE_TEST", "-------------------------------FAILED----------------------------------------");
			return false;
		}
    
    	// Reached only when all three stages matched.
    	Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", "------------------------------SUCCESS----------------------------------------");
    	Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", "Original: " + current_hand + "   " + current_flop + "   " + current_turn + "   " + current_river);
    	Logger.log(LogLevel.INFO, "CARD_CHANGE_TEST", " Changed: " + result_hand + "   " + result_flop + "   " + result_turn + "   " + result_river);
    	return true;
    }
    
    /**
     * Returns the packed cards that follow key in line, cut at the next space and rewritten as
     * space-separated pairs. Example: line "Hand:QhTd Flop:ThTcAc", key "Hand:" gives "QhTd
     * Flop:ThTcAc", cut at index 4 to "QhTd", then "Qh Td". The key is expected in line, and the
     * value's length must be even, since an odd length makes substring(i, i+2) throw
     * StringIndexOutOfBoundsException.
     */
    private String getValue(String line, String key)
    {
    	String result = ""; 
    	String tempResult = line.substring(line.indexOf(key) + key.length());
    	// A value at the end of the line has no space after it, so indexOf gives -1 and the rest
    	// of the line is kept.
    	if (tempResult.indexOf(" ") > 0)
    		tempResult = tempResult.substring(0, tempResult.indexOf(" "));
    	
    	// split the packed card string into space separated two-character cards
    	for(int i = 0; i < tempResult.length(); i+=2)
    	{
    		result = result + tempResult.substring(i, i+2) + " ";
    	}
    	
    	return result.trim();
    }
    
    /**
     * Writes "typed --> mapped" for flop and hand, and for turn and river only when the handle's
     * solved card is not the "" literal, clearing the label otherwise. It needs a non-null
     * pio_instance, which each caller creates or checks first.
     */
    private void setResultLabels()
    {
    	label.setText(flop.getText() + "  -->  " + pio_instance.getSolvedTable());
        label2.setText(hand.getText() + "  -->  " + pio_instance.getSolvedHand());
        if (pio_instance.getSolvedTurn() != "") {
        	labelTurn.setText(turn.getText() + "  -->  " + pio_instance.getSolvedTurn());
        }
        else {
        	labelTurn.setText("");
        }
        if (pio_instance.getSolvedRiver() != "") {
        	labelRiver.setText(river.getText() + "  -->  " + pio_instance.getSolvedRiver());
        }
        else {
        	labelRiver.setText("");
        }
    }

    
    /**
     * Shows one node of the solver tree. A node with 49 children is a turn deal and one with 48 a
     * river deal: the typed card is mapped, its label updated and the child named by the mapped
     * card loaded, so with mapped turn Qc the next call is loadNode("r:0:Qc"). Any other node gets
     * its strategy and children, and vbox is rebuilt with one button per child; clicking one loads
     * that child.
     */
    public void loadNode(String actionNodeId)
    {
    	if (pio_instance != null) {
    		pio_instance.getCommandEngine().getNode(actionNodeId, new CommandResultCallable() {
                public void call(String result) {
                	final String player_position = "OOP";
                	final String opponent_position = "IP";
        			final String[] nodeLines = result.split(System.getProperty("line.separator"));
        			final String nodeId = nodeLines[0];
        			final String nodeType = nodeLines[1];
        			final Integer childNumber = Integer.valueOf(nodeLines[4].split(" ")[0]);
        			// 49 children: the turn card is dealt here
        			if (childNumber == 49) {
        				final String turn_text = turn.getText();
        				try {
        					pio_instance.setTurn(turn_text);
        				} catch (StrategyException e) {
        					e.printStackTrace();
        				}
        				// JavaFX nodes may only be changed on the FX application thread, so the
        				// label update is posted with Platform.runLater while the recursive call
        				// runs on the current thread.
        				Platform.runLater(new Runnable() {
    						@Override
    						public void run() {
				        		labelTurn.setText("---> " + pio_instance.getSolvedTurn());		
    						}
        				});
        				
        				// The child id is the parent id, a colon and the mapped card, so the next
        				// node is the subtree of the dealt card.
        				loadNode(actionNodeId + ":" + pio_instance.getSolvedTurn());
        			}
        			// 48 children: the river card is dealt here
        			else if (childNumber == 48) {
        				final String river_text = river.getText();
        				try {
        					pio_instance.setRiver(river_text, null);
        				} catch (StrategyException e) {
        					e.printStackTrace();
        				}
        				Platform.runLater(new Runnable() {
    						@Override
    						public void run() {
				        		labelRiver.setText("---> " + pio_instance.getSolvedRiver());
    						}
    					});
	        			loadNode(actionNodeId + ":" + pio_instance.getSolvedRiver());
	        		}
        			else {
        				// The strategy reply has one line per action, each a space-separated list
        				// with one entry per hand; the entry at getHandIndex() is this hand's
        				// frequency for that action, kept in action order.
        				pio_instance.getCommandEngine().getStrategy(nodeId, new CommandResultCallable() {
							public void call(String result) {
								List<String> action_list = Arrays.asList(result.split("\n"));
				        		List<String> action_strategy_list = new ArrayList<String>();
				        		for (int i = 0; i < action_list.size(); i++)
				        		{
				        			// Example: with hand index 1, the action line "0.2 0.7 0.1"
				        			// contributes 0.7.
				        			action_strategy_list.add(i, Arrays.asList(action_list.get(i).split(" ")).get(pio_instance.getHandIndex()));
				        		}
				        		
				        		Platform.runLater(new Runnable() {
									@Override
									public void run() {
										// getChildren is requested from inside a runLater, and its
										// reply is posted with runLater again before vbox is
										// touched.
										pio_instance.getCommandEngine().getChildren(nodeId, new CommandResultCallable(){
											public void call(String result) {
												// When the reply starts with a "child N:" marker,
												// split leaves an empty first piece, which is
												// skipped below. Each other piece starts with the
												// rest of its marker line, so the child's id is
												// taken from its second line.
												final String[] child_list = result.split("child\\s\\d*:");
												Platform.runLater(new Runnable() {
													@Override
													public void run() {
														String child_nodes = "";
														String[] child_lines = null;
														vbox.getChildren().clear();
														int z = 0;
														List<ButtonWithData> buttonList = new ArrayList<ButtonWithData>();
														for (String child : child_list) {
															if (child.isEmpty()) {
																continue;
															}
															// z counts only non-empty pieces, so child z pairs
															// with strategy entry z-1; children are taken to
															// arrive in the same order as the strategy lines.
															z++;
															child_lines = child.split(System.getProperty("line.separator"));
															child_nodes = child_nodes.concat(child_lines[1]).concat(System.getProperty("line.separator"));
															
															ButtonWithData tempButton = new ButtonWithData();
										        			String button_name = child_lines[1];
										        			// Type OOP_DEC labels the children "(Enemy)", IP_DEC
										        			// labels them "(Player)" and any other type
										        			// "(Uknown)".
										        			if (nodeType.equals(player_position + "_DEC")) {
										        				button_name = "(Enemy) " + button_name;
										        			}
										        			else if(nodeType.equals(opponent_position + "_DEC")) {
										        				button_name = "(Player) " + button_name;
										        			}
										        			else {
										        				button_name = "(Uknown) " + button_name;
										        			}
										        			
										        			Double probability = Double.valueOf(action_strategy_list.get(z-1));
										        			tempButton.setProbability(probability);
										        			buttonList.add(tempButton);
										        			// "#.###" keeps at most three decimals and drops
										        			// trailing zeros, so 0.25 shows as 0.25 and 0.33333
										        			// as 0.333.
										        			button_name = button_name + "  " + new DecimalFormat("#.###").format(probability);
										        			tempButton.setNodeId(child_lines[1]);
										        			tempButton.setText(button_name);
										                    tempButton.setPrefSize(400, 20);
										                    vbox.getChildren().add(tempButton);
										                    tempButton.setOnAction(new EventHandler<ActionEvent>() {
												                @Override
												                public void handle(final ActionEvent e) {
												                    // The event source is the clicked button, so each
												                    // button loads the node id stored on it.
												                    String id = ((ButtonWithData)e.getSource()).getNodeId();
															        loadNode(id);
												                }
													        });
														}
														// Runs after every button for this node exists; the
														// list holds only children added in this pass.
														RandomSelector randomizer = new RandomSelector(buttonList );
														ButtonWithData random = randomizer.getRandom();
														random.markAsSelected();
													}
												});
											}
										});
									}
								});
							}
						});
        			}
                }
            });
    	}
    	else
    	{
    		System.out.println("pio_instance does not exist");
    	}
    }

	// picks a button at random, weighted by the integer part of its probability
	private class RandomSelector {
	    /**
	     * items refers to the caller's list, and the weights are summed once in the constructor,
	     * so later probability changes do not reach totalSum.
	     */
	    List<ButtonWithData> items;
	    Random rand = new Random();
	    int totalSum = 0;
	    RandomSelector(List<ButtonWithData> list){
	    	items = list;
	    	for(ButtonWithData item : items){
	    		// intValue truncates toward zero, so 2.9 weighs 2 and any value below 1 weighs 0.
	    		totalSum += item.getProbability().intValue();
	    	}
	    }
	    
	    public ButtonWithData getRandom(){
	        // Example: weights 0, 2, 1 give totalSum 3; index 0 or 1 returns the second button,
	        // index 2 the third.
	        int index = rand.nextInt(totalSum);
	        int sum = 0;
	        int i = 0;
	        // Draws an index in [0, totalSum) and walks the weights until their running sum
	        // passes it, so a button of weight 0 is never drawn. nextInt needs a positive bound, so at
	        // least one button must have a probability of 1 or more once truncated to int.
	        while(sum <= index){
	            sum += items.get(i++).getProbability().intValue();
	        }
	        // The loop runs at least once, since index is at least 0, so i is at least 1 and i-1
	        // is the item whose weight pushed sum past index.
	        return items.get(Math.max(0, i-1));
	    }
	} 
    
    
}
