/*
 * Uses the local helper apps to re-solve a river spot and to read player ranges back from a solved
 * dump. getSolvedRiverPath builds a set_json request from the active players' ranges and the
 * board, has the solver turn it into a base64 file, and posts that to the engine's /start with
 * dump and bin paths. addPlayerRanges asks the reader for the ranges at the current situation in a
 * dump and stores them on the players. Both take a slot from QsolverManager first and return it in
 * finally.
 */
package jdp.river_recalculate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jdp.general_elements.Player;
import jdp.general_elements.PlayerHolder;
import jdp.hand_solver.HandSolver;
import jdp.server.Main;
import jdp.strategy_managers.StrategyException;
import jdp.utils.Utils;

import org.json.JSONObject;

public class RiverRecalculateService {

    private final HttpClient client = HttpClient.newHttpClient();
    private final QsolverManager qsolverManager = QsolverManager.getInstance();
    private final String solvedRiverPath;
    /**
     * FAIL_ON_EMPTY_BEANS is off, so an object with no serialisable properties is written as {}
     * instead of throwing.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .enable(SerializationFeature.INDENT_OUTPUT);
    /**
     * Set by getSolvedRiverPath and by addPlayerRanges, each of which takes a slot for its own
     * requests and puts it back when done. One instance holds one slot at a time.
     */
    private QSolverApps qSolverApp;

    public RiverRecalculateService() {
        solvedRiverPath = Main.prop.getProperty("solved_river_path");
    }

    public void addPlayerRanges(String filePath, PlayerHolder playerHolder) throws StrategyException {
        try {
            qSolverApp = qsolverManager.getQSolverApps();
            List<String> ranges = getRanges(filePath, playerHolder);
            List<Player> allPlayers = playerHolder.getAllOrderedPlayers();

            // Ranges are matched to players by position in getAllOrderedPlayers order. An inactive
            // player is skipped but still uses up an index. If there are more ranges than players,
            // get throws, and the catch below turns that into a StrategyException.
            for (int i = 0; i < ranges.size(); i++) {
                Player player = allPlayers.get(i);
                if (player.isActive()) {
                    player.setRange(ranges.get(i));
                }
            }
        } catch (Exception e) {
            throw new StrategyException("River recalculate, failed to get player ranges: " + e.getMessage());
        } finally {
            qsolverManager.openApps(qSolverApp);
        }
    }

    public String getSolvedRiverPath(PlayerHolder playerHolder, HandSolver handSolver) throws StrategyException {
        try {
            qSolverApp = qsolverManager.getQSolverApps();
            String base64File = getBase64File(playerHolder, handSolver);
            String solvedRiverFilePath = getFilePath(handSolver);
            solveRiver(base64File, solvedRiverFilePath);
            // The engine writes its dump to this same path, which solveRiver passes as
            // SaveDumpPath.
            return solvedRiverFilePath + ".dump";
        } catch (StrategyException e) {
            throw new StrategyException(e.getMessage());
        } catch (Exception e) {
            throw new StrategyException("Failed to recalculate river: " + e.getMessage());
        } finally {
            qsolverManager.openApps(qSolverApp);
        }
    }

    private void solveRiver(String base64File, String solvedRiverFilePath) throws IOException, InterruptedException, StrategyException {
        StartDto startDto = new StartDto();
        startDto.setFile_base64(base64File);
        startDto.setSaveDumpPath(solvedRiverFilePath + ".dump");
        startDto.setSaveFilePath(solvedRiverFilePath + ".bin");

        // The engine is started, or reused if it already answers, before the post. A reply whose
        // is_error is true becomes a StrategyException.
        qsolverManager.startEngine(qSolverApp);
        HttpResponse<String> response = client.send(
                getHttpPost(objectMapper.writeValueAsString(startDto), qSolverApp.getqEnginePort(), "/start"), HttpResponse.BodyHandlers.ofString());
        JSONObject jsonObject = new JSONObject(response.body());
        if (jsonObject.getBoolean("is_error")) {
            throw new StrategyException("Failed to recalculate river - qengine /start failed.");
        }
    }

    private String getBase64File(PlayerHolder playerHolder, HandSolver handSolver) throws IOException, InterruptedException, StrategyException {
        SetJsonDto setJson = new SetJsonDto();
        setJson.setBoard(getBoard(handSolver));

        int playerCount = 0;
        for (Player player : playerHolder.getOrderedPlayersWithRanges()) {
            if (player.isActive()) {
                // Only the first active player in getOrderedPlayersWithRanges order is marked OOP,
                // and numPlayers counts active players only. For example, with A inactive and B
                // and C active, B is sent as OOP, C is not, and numPlayers is 2.
                setJson.addPlayerInfo(player, player.getRange(), playerCount == 0);
                playerCount++;
            }
        }
        setJson.setNumPlayers(playerCount);

        try {
            qsolverManager.startQsolver(qSolverApp);
            HttpResponse<String> response = client.send(
                    getHttpPost(objectMapper.writeValueAsString(setJson), qSolverApp.getqSolverPort(), "/set_json"), HttpResponse.BodyHandlers.ofString());
            JSONObject jsonObject = new JSONObject(response.body());
            if (jsonObject.getBoolean("is_error")) {
                throw new StrategyException("Failed to recalculate river - qsolver /set_json failed");
            }
            response = client.send(
                    getHttpGet(qSolverApp.getqSolverPort(), "/get_base64_file"), HttpResponse.BodyHandlers.ofString());
            jsonObject = new JSONObject(response.body());

            return jsonObject.getString("file_base64");
        } finally {
            // The solver is killed after every call, on success or failure, so its port is free
            // when startQsolver next launches it.
            qsolverManager.closeAppOnPort(qSolverApp.getqSolverPort());
        }
    }

    private List<String> getRanges(String filePath, PlayerHolder playerHolder) throws IOException, InterruptedException {
        JSONObject jObjectData = new JSONObject();
        String situationPath = Utils.getSituationPath(playerHolder, false);
        jObjectData.put("path", situationPath);
        jObjectData.put("dump", filePath);
        jObjectData.put("only_ranges", true);

        qsolverManager.startQreader(qSolverApp);
        HttpResponse<String> response = client.send(
                getHttpPost(jObjectData.toString(), qSolverApp.getqReaderPort(), "/strategy"), HttpResponse.BodyHandlers.ofString());
        jObjectData = new JSONObject(response.body());

        // Each element of the reply's ranges_base64 array is cast to String, so any non-string
        // element throws here.
        return jObjectData.getJSONArray("ranges_base64").toList().stream().map(p -> (String) p).collect(Collectors.toList());
    }


    /**
     * The GET and POST builders allow 10 seconds per call, against the 100 ms used by
     * QsolverManager's liveness probe.
     */
    private HttpRequest getHttpGet(String port, String endpoint) {
        return HttpRequest.newBuilder()
                .uri(URI.create("http://localhost:" + port + endpoint))
                .version(HttpClient.Version.HTTP_1_1)
                .header("Accept", "application/json")
                .GET()
                .timeout(Duration.ofMillis(10000))
                .build();
    }

    private HttpRequest getHttpPost(String body, String port, String endpoint) {
        return HttpRequest.newBuilder()
                .uri(URI.create("http://localhost:" + port + endpoint))
                .version(HttpClient.Version.HTTP_1_1)
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .timeout(Duration.ofMillis(10000))
                .build();
    }

    private String getFilePath(HandSolver handSolver) throws IOException {
        // Files go under solved_river_path in one folder per day, named yyyy_MM_dd and joined with
        // backslashes. Each name joins the thread id, a seconds-resolution timestamp and the
        // board, so calls on different threads in the same second still get distinct paths.
        Path folderPath = Path.of(solvedRiverPath + "\\" + new SimpleDateFormat("yyyy_MM_dd").format(Calendar.getInstance().getTime()));
        Files.createDirectories(folderPath);
        return folderPath + "\\" + Thread.currentThread().getId() + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + getBoard(handSolver);
    }

    /**
     * The board text is the flop string, then the turn, then the river, joined with no separator.
     */
    private String getBoard(HandSolver handSolver) {
        return handSolver.getFlopFileString(false)
                + handSolver.turnResultString()
                + handSolver.riverResultString();
    }
}
