/*
 * Fetches a strategy from a local QSolver reader over HTTP. getQSolverResponse picks the dump file
 * and situation path, starts a reader through the shared manager, posts both as JSON, parses the
 * reply into a QSolverResponse and keeps it as lastResponse. Whatever happens, the apps are handed
 * back to the manager with openApps, and every failure surfaces as a StrategyException.
 */
package jdp.server;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Properties;

import jdp.general_elements.PlayerHolder;
import jdp.general_elements.TableSet;
import jdp.hand_solver.HandSolver;
import jdp.river_recalculate.QSolverApps;
import jdp.river_recalculate.QsolverManager;
import jdp.river_recalculate.RiverRecalculateService;
import jdp.strategy_helpers.QSolverResponse;
import jdp.strategy_managers.StrategyException;
import jdp.utils.LogLevel;
import jdp.utils.Logger;
import jdp.utils.Utils;

import org.json.JSONObject;

public class QSolverHandle extends SolverHandle {
	private final HttpClient client;
	private final JsonFactory jsonFactory;
	/**
	 * Singleton manager; it supplies the apps whose reader port each request goes to.
	 */
	private final QsolverManager qsolverManager = QsolverManager.getInstance();
	private QSolverResponse lastResponse;

	private static final String STRATEGY_PATH = "/strategy";

	public QSolverHandle(Properties properties, TableSet tableSet) {
		super(properties, tableSet, new QSolverEngine());
		command_engine.setSolverHandle(this);
		STRATEGY_FILE_EXTENSION = ".dump";
		client = HttpClient.newHttpClient();
		jsonFactory = new JsonFactory();
	}

	public QSolverResponse getQSolverResponse(final PlayerHolder playerHolder
			, final RiverRecalculateService riverRecalculateService
			, final HandSolver handSolver) throws StrategyException {
		String filePath = null;
		String situationPath = null;
		QSolverApps qSolverApps = qsolverManager.getQSolverApps();
		try {

			// A recalculated river takes the dump from the river service and the river situation
			// path; otherwise the handle's own strategy file and the situation path are used.
			if (playerHolder.isRecalculateRiver()) {
				filePath = riverRecalculateService.getSolvedRiverPath(playerHolder, handSolver);
				situationPath = Utils.getSolvedRiverPath(playerHolder);
			} else {
				filePath = getStrategyFilePath();
				situationPath = Utils.getSituationPath(playerHolder, true);
			}

			JSONObject jObjectData = new JSONObject();
			// The body is {"path": situationPath, "dump": filePath}.
			jObjectData.put("path", situationPath);
			jObjectData.put("dump", filePath);

			qsolverManager.startQreader(qSolverApps);
			final HttpRequest httpRequest = getHttpPost(jObjectData, qSolverApps);

			Logger.log(LogLevel.INFO, "QSOLVER_REQUEST " + session_id,
					String.format("QSOLVER SERVER: %s   path: %s   dump: %s",
							httpRequest.uri().toString(), situationPath, filePath));

			// A refused connection throws ConnectException, which must be caught above IOException
			// because it is one; a request timeout is an IOException and becomes QSOLVER_CRASH.
			HttpResponse<String> response = client.send(httpRequest, HttpResponse.BodyHandlers.ofString());

			JsonParser jsonParser = jsonFactory.createParser(response.body());
			jsonParser.setCodec(new ObjectMapper());
			lastResponse = jsonParser.readValueAs(QSolverResponse.class);

			// The two paths are stored on the parsed response so callers can tell which file and
			// situation it came from.
			lastResponse.setFilePath(filePath);
			lastResponse.setStrategyPath(situationPath);
			return lastResponse;

		}catch (ConnectException e) {
			throw new StrategyException("QSOLVER_ERROR", "QSolver server error: Can not connect to QSolver server!");
		} catch (IOException | InterruptedException e) {
			throw new StrategyException("QSOLVER_CRASH", String.format("path:%s dump:%s error:%s",
					situationPath, filePath, e.getMessage()));
		} catch (Exception e) {
			throw new StrategyException(this.session_id + "QSolver general error: " + e.getMessage());
		} finally {
			// Runs after the return as well as after any failure, so the apps taken for this
			// request are given back either way.
			qsolverManager.openApps(qSolverApps);
		}
	}

	public QSolverResponse getLastResponse(){
		return lastResponse;
	}

	private HttpRequest getHttpPost(final JSONObject jObjectData, final QSolverApps qSolverApps){
		// A POST to localhost on the apps' reader port at /strategy over HTTP/1.1, failing after
		// 10 seconds.
		return HttpRequest.newBuilder()
				.uri(URI.create("http://localhost:" + qSolverApps.getqReaderPort() + STRATEGY_PATH))
				.version(HttpClient.Version.HTTP_1_1)
				.header("Accept", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(jObjectData.toString()))
				.timeout(Duration.ofMillis(10000)).build();
	}
}
