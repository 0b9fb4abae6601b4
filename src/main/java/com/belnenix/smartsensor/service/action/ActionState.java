package com.belnenix.smartsensor.service.action;

/**
 * The GATT client handles one request at a time, hence two states.
 */
enum ActionState {
    IDLE, // GATT client free to send a new command
    PENDING_CONFIRMATION, // Waiting for a reply to the pending action
}
