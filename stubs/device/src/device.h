/*
 * Stand-in for the natives of the module's VM (shared declarations).
 * The device code runs on OpenJDK; this library, loaded with -agentpath, supplies the natives
 * that the VM binds itself on the module.
 */
#ifndef NANO_DEVICE_H
#define NANO_DEVICE_H

#include <jni.h>

/* Interrupt queues: handlers 0..19, shared by serial ports, timers and the system classes. */
#define NANO_HANDLERS 20

/* Queues one value for handler h and wakes its waiter. */
void nano_post(int h, jlong value);

#endif
