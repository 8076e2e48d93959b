/*
 * Stand-in for the reports portal, the municipality's web service that the app talks to
 * (com.android.norronor.util.WebService) and that cannot be had here. A small HTTP server on the
 * JDK's com.sun.net.httpserver and Gson: it answers every call of the wire format that
 * shared/API.md fixes, working each reply out from the seed data (seed.json beside this file) and
 * from what earlier requests changed, in memory, and serves the files under www/ beside this file
 * and the photos that reports bring. The mail that ForgotPassword would send is recorded, not sent.
 *
 * Alone: ReportsPortalServer PORT (from the project's root, which holds stubs/).
 */
package reportsportal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportsPortalServer {
	private static final Path ROOT = Paths.get("stubs", "reportsportal");
	private static final String SERVICE = "/WCFServices/UserRegistration.svc/";

	private final HttpServer server;
	private final JsonObject seed;
	private final JsonArray users;
	private final JsonArray reports = new JsonArray();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final Map<String, Set<String>> devices = new HashMap<String, Set<String>>();
	private final List<String> sentMails = new ArrayList<String>();

	public ReportsPortalServer(int port) throws IOException {
		seed = JsonParser.parseString(new String(Files.readAllBytes(ROOT.resolve("seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		users = seed.getAsJsonArray("users").deepCopy();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Reports portal stand-in at "
				+ new ReportsPortalServer(Integer.parseInt(args[0])).baseUrl());
	}

	/** The address the app's WebService takes as its base. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The addresses that a password mail was sent to. */
	public synchronized List<String> sentMails() {
		return new ArrayList<String>(sentMails);
	}

	/** The push ids of the user's devices. */
	public synchronized Set<String> devices(String email) {
		Set<String> ids = devices.get(email.toLowerCase());
		return ids == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(ids);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		if (path.startsWith(SERVICE) && exchange.getRequestMethod().equals("POST")) {
			String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			JsonObject request = text.trim().isEmpty() ? new JsonObject()
					: JsonParser.parseString(text).getAsJsonObject();
			JsonObject reply = call(path.substring(SERVICE.length()), request);
			if (reply != null) {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} else {
			String name = path.substring(1);
			body = photos.get(name);
			Path file = ROOT.resolve("www").resolve(name).normalize();
			if (body == null && file.startsWith(ROOT.resolve("www")) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
			type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
					: "text/html; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Works out the reply of one call, or null for a call the portal does not have. */
	private JsonObject call(String name, JsonObject request) {
		JsonObject user = user(text(request, "email"));
		switch (name) {
		case "getStatesList":
			return reply(true, "", select(seed.getAsJsonArray("states"), null, null, "stateID", "stateName"));
		case "getCitiesList":
			return reply(true, "", select(seed.getAsJsonArray("cities"), "stateID",
					text(request, "stateID"), "cityID", "cityName"));
		case "CitizenRegistration":
			return register(request);
		case "CitizenLogin":
			user = user(text(request, "userName"));
			if (user == null || user.get("facebook") != null
					|| !text(user, "password").equals(text(request, "password"))) {
				return reply(false, "Email o password errate", null);
			}
			return reply(true, "Accesso eseguito", login(user));
		case "FacebookLogin":
			return facebookLogin(request);
		case "ForgotPassword":
			if (user == null) {
				return reply(false, "Email non registrata", null);
			}
			sentMails.add(text(user, "email"));
			return reply(true, "Password inviata", copy(user, "email"));
		case "getStaffInfo":
			if (user == null) {
				return reply(false, "Utente sconosciuto", null);
			}
			if (user.get("facebook") != null) {
				return reply(false, "FB User", null);
			}
			return reply(true, "", copy(user, "firstName", "lastName", "password"));
		case "updateAccount":
			if (user == null || user.get("facebook") != null) {
				return reply(false, "Profilo non aggiornato", request.get("email"));
			}
			user.addProperty("firstName", text(request, "fName"));
			user.addProperty("lastName", text(request, "lName"));
			user.addProperty("password", text(request, "password"));
			return reply(true, "Profilo aggiornato", request.get("email"));
		case "getAlertList":
			return reply(true, "", select(seed.getAsJsonArray("alerts"), "municipalityID",
					municipalityID(user), "alertID", "alertTitle", "createdDate", "alertDescription",
					"alertImage", "alertImageThumb"));
		case "getCategoryList":
			return reply(true, "", select(seed.getAsJsonArray("categories"), null, null,
					"categoryID", "categoryName", "categoryIcon"));
		case "getSubCategoryList":
			JsonObject category = find(seed.getAsJsonArray("categories"), "categoryID",
					text(request, "categoryID"));
			return category == null ? reply(false, "Categoria sconosciuta", null)
					: reply(true, "", category.getAsJsonArray("subCategories").deepCopy());
		case "CheckComplaintAddress":
			JsonObject city = city(user);
			if (city == null || !text(city, "cityName").equalsIgnoreCase(text(request, "cityName"))) {
				return reply(false, "L'indirizzo non è nel territorio del tuo comune", null);
			}
			JsonObject place = copy(city, "cityName");
			JsonObject state = find(seed.getAsJsonArray("states"), "stateID", text(city, "stateID"));
			place.add("stateName", state.get("stateName"));
			place.add("stateCode", state.get("stateCode"));
			return reply(true, "", place);
		case "ComplaintRegistration":
			return registerComplaint(user, request);
		case "getComplaintListCitizen":
		case "getComplaintListStaff":
			JsonArray list = new JsonArray();
			for (JsonElement element : reports) {
				JsonObject report = element.getAsJsonObject();
				if (user != null && (name.endsWith("Citizen")
						? text(report, "email").equalsIgnoreCase(text(user, "email"))
						: text(report, "municipalityID").equals(municipalityID(user)))) {
					list.add(copy(report, "complaintID", "complainStatus", "subCategoryName",
							"subCategoryIcon"));
				}
			}
			return reply(true, "", list);
		case "getComplaintsListByAllCitizen":
			JsonArray all = new JsonArray();
			for (JsonElement element : reports) {
				JsonObject report = element.getAsJsonObject();
				if (text(report, "municipalityID").equals(municipalityID(user))) {
					JsonObject item = copy(report, "subCategoryName", "createdDate", "address",
							"issueDescription");
					item.addProperty("complaintID", text(report, "complaintID"));
					item.add("issueImage", report.get("complaintImage"));
					item.add("issueImageThumb", report.get("complaintImage"));
					item.add("firstName", user(text(report, "email")).get("firstName"));
					item.addProperty("profilePhoto", "");
					all.add(item);
				}
			}
			return reply(true, "", all);
		case "getComplaintByID":
			JsonObject report = find(reports, "complaintID", text(request, "complaintID"));
			return report == null ? reply(false, "Segnalazione sconosciuta", null)
					: reply(true, "", copy(report, "complaintID", "subCategoryName", "complainStatus",
							"address", "issueDescription", "note", "complaintImage"));
		case "getComplaintStatusList":
			return reply(true, "", seed.getAsJsonArray("statuses").deepCopy());
		case "UpdateComplaintStatus":
			report = find(reports, "complaintID", text(request, "complaintID"));
			JsonObject status = find(seed.getAsJsonArray("statuses"), "statusID",
					text(request, "statusID"));
			if (report == null || status == null || user == null
					|| !text(report, "municipalityID").equals(municipalityID(user))) {
				return reply(false, "Segnalazione non aggiornata", request.get("statusID"));
			}
			report.add("complainStatus", status.get("statusName"));
			report.addProperty("note", text(request, "note"));
			return reply(true, "Segnalazione aggiornata", status.get("statusName"));
		case "UpdateDeviceID":
		case "DeleteDeviceID":
			if (user == null) {
				return reply(false, "Utente sconosciuto", null);
			}
			String key = text(user, "email").toLowerCase();
			if (!devices.containsKey(key)) {
				devices.put(key, new LinkedHashSet<String>());
			}
			if (name.startsWith("Update")) {
				devices.get(key).add(text(request, "deviceID"));
			} else {
				devices.get(key).remove(text(request, "deviceID"));
			}
			return reply(true, name.startsWith("Update") ? "Dispositivo registrato"
					: "Dispositivo rimosso", null);
		default:
			return null;
		}
	}

	private JsonObject register(JsonObject request) {
		for (String field : new String[] { "firstName", "lastName", "email", "password", "stateID",
				"cityID" }) {
			if (text(request, field).trim().isEmpty()) {
				return reply(false, "Il campo " + field + " è obbligatorio", null);
			}
		}
		if (user(text(request, "email")) != null) {
			return reply(false, "Email già registrata", null);
		}
		JsonObject city = find(seed.getAsJsonArray("cities"), "cityID", text(request, "cityID"));
		if (city == null || !text(city, "stateID").equals(text(request, "stateID"))) {
			return reply(false, "Comune sconosciuto", null);
		}
		JsonObject user = copy(request, "firstName", "lastName", "email", "password", "stateID",
				"cityID");
		user.addProperty("roleName", "Citizen");
		users.add(user);
		return reply(true, "Registrazione completata: ora puoi accedere", null);
	}

	private JsonObject facebookLogin(JsonObject request) {
		JsonObject user = user(text(request, "userName"));
		if (user == null) {
			JsonObject city = find(seed.getAsJsonArray("cities"), "cityID", text(request, "cityID"));
			if (text(request, "stateID").equals("-1") || city == null) {
				return reply(true, "New FB user", null);
			}
			user = copy(request, "firstName", "lastName", "stateID", "cityID");
			user.add("email", request.get("userName"));
			user.addProperty("roleName", "Citizen");
			user.addProperty("facebook", true);
			users.add(user);
		}
		return reply(true, "Accesso eseguito", login(user));
	}

	private JsonObject registerComplaint(JsonObject user, JsonObject request) {
		JsonObject category = find(seed.getAsJsonArray("categories"), "categoryID",
				text(request, "categoryID"));
		JsonObject subCategory = category == null ? null : find(category.getAsJsonArray(
				"subCategories"), "subCategoryID", text(request, "subCategoryID"));
		if (user == null || subCategory == null) {
			return reply(false, "Segnalazione non valida", null);
		}
		int id = reports.size() + 1;
		JsonObject report = copy(request, "categoryID", "subCategoryID", "address",
				"issueDescription", "latitude", "longitude", "cityName", "stateName", "stateCode");
		report.addProperty("complaintID", id);
		report.add("email", user.get("email"));
		report.addProperty("municipalityID", municipalityID(user));
		report.add("subCategoryName", subCategory.get("subCategoryName"));
		report.add("subCategoryIcon", subCategory.get("subCategoryIcon"));
		report.addProperty("complainStatus", "Nuova segnalazione");
		report.addProperty("note", "");
		report.addProperty("createdDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		String image = "";
		if (!text(request, "base64String").isEmpty()) {
			image = "Images/complaint/" + id + text(request, "ext");
			photos.put(image, Base64.getMimeDecoder().decode(text(request, "base64String")));
		}
		report.addProperty("complaintImage", image);
		reports.add(report);
		return reply(true, "Segnalazione registrata", report.get("complaintID"));
	}

	private JsonObject login(JsonObject user) {
		JsonObject data = copy(user, "email", "firstName", "lastName", "roleName");
		JsonObject city = city(user);
		data.add("municipalityID", city.get("municipalityID"));
		data.add("municipalityName", city.get("municipalityName"));
		data.add("municipalityLogo", city.get("municipalityLogo"));
		return data;
	}

	private JsonObject user(String email) {
		for (JsonElement user : users) {
			if (text(user.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's city, which is one municipality; null for no user. */
	private JsonObject city(JsonObject user) {
		return user == null ? null : find(seed.getAsJsonArray("cities"), "cityID", text(user, "cityID"));
	}

	private String municipalityID(JsonObject user) {
		JsonObject city = city(user);
		return city == null ? "" : text(city, "municipalityID");
	}

	private static JsonObject reply(boolean success, String msg, JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", success);
		reply.addProperty("msg", msg);
		if (data != null) {
			reply.add("data", data);
		}
		return reply;
	}

	/** The entries of the array whose key has the value (all with a null key), with the keys given. */
	private static JsonArray select(JsonArray array, String key, String value, String... keys) {
		JsonArray selected = new JsonArray();
		for (JsonElement element : array) {
			if (key == null || text(element.getAsJsonObject(), key).equals(value)) {
				selected.add(copy(element.getAsJsonObject(), keys));
			}
		}
		return selected;
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement element : array) {
			if (text(element.getAsJsonObject(), key).equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject copy(JsonObject source, String... keys) {
		JsonObject copy = new JsonObject();
		for (String key : keys) {
			if (source.has(key)) {
				copy.add(key, source.get(key).deepCopy());
			}
		}
		return copy;
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
