/*
 * Part of the stand-in for the monitoring server used by runs and tests (see StandInServer).
 * Wire-level helpers: the JSON mapper, the one place where dates are formatted and parsed,
 * the request-form reader (Req) and the API error (Fail).
 */
package standin;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.POJONode;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Wire {
    private Wire() {}

    /** Keys whose values are Joda DateTime / LocalDate in the app's entities. */
    static final Set<String> DATE_KEYS = Set.of("updated", "lastUpdate", "batteryUpdate", "outputsUpdate",
            "actualTrackUpdate", "time", "created", "getTime", "startDate", "endDate", "from", "to", "arrivalDate",
            "statusChangeDate", "creationDate", "syncDate", "submitted", "timestamp", "submit_time", "changed",
            "userTime", "updateTime");
    static final Set<String> LOCAL_DATE_KEYS = Set.of("tariffEndDate");

    /** Dates live in the state as POJO nodes holding a DateTime or LocalDate; this mapper writes them. */
    static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new SimpleModule()
            .addSerializer(DateTime.class, new DateWriter<>()).addSerializer(LocalDate.class, new DateWriter<>()));

    private static final class DateWriter<T> extends JsonSerializer<T> {
        @Override public void serialize(T value, JsonGenerator gen, SerializerProvider p) throws IOException {
            gen.writeString(formatDate(value));
        }
    }

    /** THE date format of every response: ISO-8601 in UTC ("2026-12-17T10:00:00.000Z", "2026-12-17"). */
    static String formatDate(Object date) {
        if (date instanceof LocalDate d) return ISODateTimeFormat.date().print(d);
        return ISODateTimeFormat.dateTime().withZoneUTC().print((DateTime) date);
    }

    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");

    /** Reads epoch millis, ISO-8601 (with or without time/zone), "yyyy-MM-dd HH:mm:ss" or "now-2h" (data file). */
    static DateTime parseDate(String text) {
        String s = text.trim();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
        try {
            if (s.matches("-?\\d{5,}")) return new DateTime(Long.parseLong(s), DateTimeZone.UTC); // epoch millis
            Matcher m = RELATIVE.matcher(s);
            if (m.matches()) {
                DateTime now = now();
                if (m.group(1) == null) return now;
                int n = Integer.parseInt(m.group(1));
                return switch (m.group(2)) {
                    case "s" -> now.plusSeconds(n);
                    case "m" -> now.plusMinutes(n);
                    case "h" -> now.plusHours(n);
                    default -> now.plusDays(n);
                };
            }
            if (s.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
                return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC().parseDateTime(s);
            return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(s);
        } catch (IllegalArgumentException e) {
            throw new Fail(7);
        }
    }

    static DateTime now() { return DateTime.now(DateTimeZone.UTC); }

    static JsonNode date(DateTime d) { return new POJONode(d); }

    /** Milliseconds of a date node (as stored, or raw text / number); null for JSON null or missing. */
    static Long millis(JsonNode n) {
        if (n == null || n.isNull() || n.isMissingNode()) return null;
        if (n instanceof POJONode p) {
            Object v = p.getPojo();
            return v instanceof LocalDate d ? d.toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() : ((DateTime) v).getMillis();
        }
        return parseDate(n.asText()).getMillis();
    }

    /** Turns every date-keyed text or number value (anywhere in the tree) into a stored date; returns the node. */
    static JsonNode dated(JsonNode node) {
        if (node instanceof ObjectNode o) {
            for (Iterator<Map.Entry<String, JsonNode>> it = o.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                JsonNode v = e.getValue();
                boolean dateKey = DATE_KEYS.contains(e.getKey()), localDateKey = LOCAL_DATE_KEYS.contains(e.getKey());
                if ((dateKey || localDateKey) && (v.isNumber() || v.isTextual())) {
                    DateTime d = v.isNumber() ? new DateTime(v.asLong(), DateTimeZone.UTC) : parseDate(v.asText());
                    e.setValue(dateKey ? date(d) : new POJONode(d.toLocalDate()));
                } else {
                    dated(v);
                }
            }
        } else if (node instanceof ArrayNode a) {
            a.forEach(Wire::dated);
        }
        return node;
    }

    /** {"k1": v1, "k2": v2, ...}; values may be JsonNode, String, Number, Boolean, DateTime or null. */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = MAPPER.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) o.set((String) kv[i], node(kv[i + 1]));
        return o;
    }

    static JsonNode node(Object v) {
        if (v == null) return NullNode.instance;
        if (v instanceof JsonNode n) return n;
        if (v instanceof Collection<?> c) {
            ArrayNode a = MAPPER.createArrayNode();
            c.forEach(x -> a.add(node(x)));
            return a;
        }
        if (v instanceof DateTime d) return date(d);
        return MAPPER.valueToTree(v);
    }

    /** {"list": [...]} */
    static ObjectNode list(Iterable<? extends JsonNode> items) {
        ArrayNode a = MAPPER.createArrayNode();
        items.forEach(a::add);
        return obj("list", a);
    }

    /** A copy of an object with only the given keys (missing ones become null). */
    static ObjectNode pick(JsonNode from, String... keys) {
        ObjectNode o = MAPPER.createObjectNode();
        for (String k : keys) o.set(k, from != null && from.has(k) ? from.get(k).deepCopy() : null);
        return o;
    }

    /** A copy of an object without the given keys. */
    static ObjectNode without(JsonNode from, String... keys) {
        ObjectNode o = (ObjectNode) from.deepCopy();
        o.remove(List.of(keys));
        return o;
    }

    static List<ObjectNode> items(JsonNode array) {
        List<ObjectNode> out = new ArrayList<>();
        array.forEach(n -> out.add((ObjectNode) n));
        return out;
    }

    /** An API error: answered as a non-2xx status with {"status":{"code":N}}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code) { super("API error " + code, null, false, false); this.code = code; }
        int httpStatus() { return code == 217 ? 403 : 400; }
    }

    /** The form fields of one request: text as sent, other values as compact JSON text. */
    static final class Req {
        final Map<String, String> form;
        ObjectNode user; // the session's user record, null for unauthenticated paths

        Req(Map<String, String> form) { this.form = form; }

        boolean has(String k) { String v = form.get(k); return v != null && !v.equals("null"); }
        String opt(String k) { return has(k) ? form.get(k) : null; }
        String str(String k) { if (!has(k)) throw new Fail(7); return form.get(k); }

        int integer(String k) {
            try { return Integer.parseInt(str(k).trim()); } catch (NumberFormatException e) { throw new Fail(7); }
        }
        Integer optInt(String k) { return has(k) ? integer(k) : null; }
        double dbl(String k) {
            try { return Double.parseDouble(str(k).trim()); } catch (NumberFormatException e) { throw new Fail(7); }
        }
        boolean bool(String k, boolean dflt) { return has(k) ? bool(k) : dflt; }
        boolean bool(String k) {
            String v = str(k).trim();
            if (!v.equals("true") && !v.equals("false")) throw new Fail(7);
            return v.equals("true");
        }

        JsonNode json(String k) {
            try { return MAPPER.readTree(str(k)); } catch (IOException e) { throw new Fail(7); }
        }
        /** A JSON array of ints, or null when the field is absent. */
        List<Integer> ints(String k) {
            if (!has(k)) return null;
            JsonNode a = json(k);
            if (!a.isArray()) throw new Fail(7);
            List<Integer> out = new ArrayList<>();
            a.forEach(n -> out.add(n.asInt()));
            return out;
        }
        /** A date field sent as ISO text or epoch millis, in millis; null when absent. */
        Long date(String k) { return has(k) ? parseDate(str(k)).getMillis() : null; }
    }
}
