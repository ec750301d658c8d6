/*
 * Holds a tracker's latest sensor inputs with their update time and the inherited user time. The
 * find methods return the first input flagged as board voltage or fuel, or null when none matches.
 * update takes over another reply's fields, and cleanNullValues drops inputs that have no value.
 */
package com.elralix.android.client.app.api.tracker;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import com.elralix.android.client.app.api.response.UserTimeResponse;
import com.elralix.android.client.app.entity.sensor.LastInputValue;

import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class SensorValueResponse extends UserTimeResponse {

  /**
   * Starts as an empty list, but deserialization or update can replace it.
   */
  public List<LastInputValue> inputs = new LinkedList<LastInputValue>();
  public DateTime updateTime;

  public LastInputValue findBoardVoltage() {
    return CollectionUtils.find(inputs, new Predicate<LastInputValue>() {
      @Override
      public boolean evaluate(LastInputValue value) {
        return value.isBoardVoltage();
      }
    });
  }

  public LastInputValue findFuelType() {
    return CollectionUtils.find(inputs, new Predicate<LastInputValue>() {
      @Override
      public boolean evaluate(LastInputValue value) {
        return value.isFuel();
      }
    });
  }

  @Override
  public String toString() {
    return "SensorValueResponse{" +
           "inputs=" + inputs +
           ", updateTime=" + updateTime +
           "} " + super.toString();
  }

  public void update(SensorValueResponse another) {
    // Takes the other reply's list reference rather than copying it, so later changes through
    // either object show in both.
    this.inputs = another.inputs;
    this.updateTime = another.updateTime;
    this.userTime = another.userTime;
  }

  public boolean isEmpty() {
    // Counts as empty only when the list or the user time is null; an empty list with a time set
    // does not count as empty.
    return inputs == null || userTime == null;
  }

  public void cleanNullValues() {
    List<LastInputValue> usefulLastInputValues = new LinkedList<>();
    // Expects inputs to be non-null, since a null list would throw here; order is kept because
    // entries are appended in the same sequence.
    for (LastInputValue inputValue : inputs) {
      if (inputValue.value != null) usefulLastInputValues.add(inputValue);
    }
    inputs = usefulLastInputValues;
  }
}
