package forum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forum stand-in's calendar ("calendar.fetchEvents"): the events of "calendarevents" (seconds
 * "eventstartdate"/"eventenddate", title, description, nodeid) that start in [start, end), end -1
 * meaning no end, ordered by start, in pages of max ("pagenumber" from 1).
 */
class CalendarApi {

	static void register(ForumServer server) {
		server.handlers.put("calendar.fetchEvents", call -> {
			long start = Long.parseLong(call.param("start"));
			long end = Long.parseLong(call.param("end"));
			int max = Integer.parseInt(call.param("max"));
			int page = Integer.parseInt(call.param("pagenumber"));
			List<JSONObject> events = new ArrayList<>();
			JSONArray all = server.list("calendarevents");
			for (int i = 0; i < all.length(); i++) {
				long from = all.getJSONObject(i).getLong("eventstartdate");
				if (from >= start && (end < 0 || from < end)) {
					events.add(all.getJSONObject(i));
				}
			}
			events.sort(Comparator.comparingLong(event -> event.optLong("eventstartdate")));
			JSONArray pageEvents = new JSONArray();
			for (int i = (page - 1) * max; i < Math.min(events.size(), page * max); i++) {
				pageEvents.put(events.get(i));
			}
			return new JSONObject().put("events", pageEvents).put("pagenumber", page)
					.put("totalpages", Math.max(1, (events.size() + max - 1) / max));
		});
	}
}
