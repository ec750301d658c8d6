/*
 * Plain state of one numbered tracker input: its type, name, on/off status and number, with a
 * descriptive toString.
 */
package com.elralix.android.client.app.entity.sensor;

public class InputState {

	public String type;
	public String name;
	public boolean status;
	public int inputNumber;

	@Override
	public String toString() {
		return "InputState{" +
				"type='" + type + '\'' +
				", name='" + name + '\'' +
				", status=" + status +
				", inputNumber=" + inputNumber +
				'}';
	}
}
