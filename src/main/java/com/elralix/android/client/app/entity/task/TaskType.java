/*
 * Maps task kinds to integer codes; fromCode reverses the mapping by scanning all constants, so 1
 * gives route and any code outside 0 to 2 throws IllegalArgumentException.
 */
package com.elralix.android.client.app.entity.task;

public enum TaskType {
    task(0),
    route(1),
    checkpoint(2);

    private final int code;

    TaskType(int code) {
        this.code = code;
    }

    public static TaskType fromCode(int code) {
        for (TaskType type : values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unknown task type code " + code);
    }

    public int getCode() {
        return code;
    }
}
