/*
 * Reads a JSON string as a Joda time zone ID. An ID that forID rejects becomes a
 * JsonMappingException that carries the bad value and the current field name in its path.
 */
package app.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeZoneDeserializer extends JsonDeserializer<DateTimeZone> {

  @Override
  public DateTimeZone deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException {
    // Surrounding whitespace is trimmed first, so " UTC " is looked up as "UTC".
    String timeZone = jp.getText().trim();
    try {
      return DateTimeZone.forID(timeZone);
    } catch (IllegalArgumentException e) {
      JsonMappingException exception = JsonMappingException.from(jp, "Can not construct instance "
          + "of " + DateTimeZone.class.getName() + " from String value '" + timeZone + "': "
          + "Invalid timezone ID.", e);
      exception.prependPath(DateTime.class, jp.getCurrentName());
      throw exception;
    }
  }
}
