/*
 * Stand-in for the module's UART/USB ports (natives of com.talsano.module.connection.NativeSerial).
 * Each opened port \\.\COMn becomes a pseudo-terminal whose other end is linked at /nano/dev/COMn
 * (or $NANO_DEV/COMn), so that a user attaches to it with any terminal program (picocom, screen, ...).
 * Reads never block and return 0 when nothing is pending; DSR is always 1; arriving input posts
 * mask 0x0001 (EV_RXCHAR) to the port's interrupt handler. Output is held (a write returns 0, which
 * the caller retries) while no terminal program has the port open, so the user sees all of it.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <termios.h>
#include <unistd.h>
#include "device.h"

#define PORTS 16
#define BUFSIZE 4096
#define EV_RXCHAR 0x0001
#define DEVDIR "/nano/dev"
#define SETTLE_MS 300      /* time a terminal program gets to set itself up after opening */

static struct port {
    int used, closing, attached;
    int master, handler;
    long long since;   /* when a terminal program opened the port (ms) */
    char link[512];
    pthread_t reader;
    pthread_mutex_t lock;
    unsigned char buf[BUFSIZE];
    int head, count;
} ports[PORTS];

static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static struct port *port_of(int h)
{
    return (h >= 0 && h < PORTS && ports[h].used) ? &ports[h] : NULL;
}

/* Moves what the user typed into the port's buffer and tells the Java side about it. */
static void *reader(void *arg)
{
    struct port *p = arg;
    while (!p->closing) {
        struct pollfd pfd = { p->master, POLLIN, 0 };
        int room;
        pthread_mutex_lock(&p->lock);
        room = BUFSIZE - p->count;
        pthread_mutex_unlock(&p->lock);
        if (poll(&pfd, 1, 100) > 0 && (pfd.revents & (POLLHUP | POLLERR))) {
            p->attached = 0;            /* nobody has the port open */
            usleep(100000);
            continue;
        }
        if (!p->attached) {
            p->since = now_ms();
            p->attached = 1;
        }
        if (room == 0 || !(pfd.revents & POLLIN)) {
            if (room == 0)
                usleep(100000);
            continue;
        }
        {
            unsigned char tmp[BUFSIZE];
            ssize_t n = read(p->master, tmp, room);
            int i;
            if (n <= 0)
                continue;
            pthread_mutex_lock(&p->lock);
            for (i = 0; i < n; i++)
                p->buf[(p->head + p->count++) % BUFSIZE] = tmp[i];
            pthread_mutex_unlock(&p->lock);
            nano_post(p->handler, EV_RXCHAR);
        }
    }
    return NULL;
}

static speed_t speed_of(int baud)
{
    switch (baud) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return B9600;
    }
}


JNIEXPORT void JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialInitialize(JNIEnv *env, jclass cls)
{
    int i;
    pthread_mutex_lock(&table_lock);
    for (i = 0; i < PORTS; i++)
        if (!ports[i].used)
            memset(&ports[i], 0, sizeof ports[i]);
    pthread_mutex_unlock(&table_lock);
}

/* Called as (interrupt handler, "\\.\COMn" bytes, length, baud rate). */
JNIEXPORT jint JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialOpen(JNIEnv *env, jclass cls,
        jint handler, jbyteArray name, jint len, jint baud)
{
    char com[32];
    const char *base, *dir;
    struct termios t;
    struct port *p = NULL;
    int h, master, slave;

    if (len < 0 || len >= (jint)sizeof com || len > (*env)->GetArrayLength(env, name))
        return -1;
    (*env)->GetByteArrayRegion(env, name, 0, len, (jbyte *)com);
    com[len] = 0;
    base = strrchr(com, '\\');
    base = base ? base + 1 : com;

    master = posix_openpt(O_RDWR | O_NOCTTY | O_NONBLOCK);
    if (master < 0 || grantpt(master) < 0 || unlockpt(master) < 0) {
        if (master >= 0)
            close(master);
        return -1;
    }
    pthread_mutex_lock(&table_lock);
    for (h = 0; h < PORTS; h++)
        if (!ports[h].used) {
            p = &ports[h];
            memset(p, 0, sizeof *p);
            p->used = 1;
            break;
        }
    pthread_mutex_unlock(&table_lock);
    if (p == NULL) {
        close(master);
        return -1;
    }
    p->master = master;
    p->handler = handler;
    /* The far end is set raw, so that bytes pass as on a serial line (no echo, no line editing). */
    slave = open(ptsname(master), O_RDWR | O_NOCTTY);
    if (slave >= 0 && tcgetattr(slave, &t) == 0) {
        cfmakeraw(&t);
        cfsetspeed(&t, speed_of(baud));
        tcsetattr(slave, TCSANOW, &t);
    }
    if (slave >= 0)
        close(slave);
    dir = getenv("NANO_DEV") != NULL ? getenv("NANO_DEV") : DEVDIR;
    mkdir("/nano", 0755);
    mkdir(dir, 0755);
    snprintf(p->link, sizeof p->link, "%s/%s", dir, base);
    unlink(p->link);
    if (symlink(ptsname(master), p->link) < 0)
        fprintf(stderr, "nanodevice: cannot link %s: %s\n", p->link, strerror(errno));
    pthread_mutex_init(&p->lock, NULL);
    pthread_create(&p->reader, NULL, reader, p);
    return h;
}

JNIEXPORT jint JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialRead(JNIEnv *env, jclass cls,
        jint h, jbyteArray buff, jint length)
{
    struct port *p = port_of(h);
    jbyte tmp[BUFSIZE];
    int n = 0;
    if (p == NULL)
        return -1;
    if (length > (*env)->GetArrayLength(env, buff))
        length = (*env)->GetArrayLength(env, buff);
    pthread_mutex_lock(&p->lock);
    while (n < length && n < BUFSIZE && p->count > 0) {
        tmp[n++] = p->buf[p->head];
        p->head = (p->head + 1) % BUFSIZE;
        p->count--;
    }
    pthread_mutex_unlock(&p->lock);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, buff, 0, n, tmp);
    return n;
}

JNIEXPORT jint JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialWrite(JNIEnv *env, jclass cls,
        jint h, jbyteArray buff, jint length)
{
    struct port *p = port_of(h);
    jbyte tmp[BUFSIZE];
    ssize_t n;
    if (p == NULL || length < 0)
        return -1;
    if (!p->attached || now_ms() - p->since < SETTLE_MS) {
        usleep(50000);
        return 0;
    }
    if (length > BUFSIZE)
        length = BUFSIZE;
    if (length > (*env)->GetArrayLength(env, buff))
        length = (*env)->GetArrayLength(env, buff);
    (*env)->GetByteArrayRegion(env, buff, 0, length, tmp);
    n = write(p->master, tmp, length);
    if (n < 0)
        return (errno == EAGAIN || errno == EINTR) ? 0 : -1;
    return (jint)n;
}

JNIEXPORT jint JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialChangeCommSpeed(JNIEnv *env, jclass cls,
        jint h, jint speed)
{
    struct port *p = port_of(h);
    struct termios t;
    if (p != NULL && tcgetattr(p->master, &t) == 0) {
        cfsetspeed(&t, speed_of(speed));
        tcsetattr(p->master, TCSANOW, &t);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialGetDSR(JNIEnv *env, jclass cls, jint h)
{
    return 1;
}

JNIEXPORT void JNICALL Java_com_talsano_module_connection_NativeSerial_nativeSerialClose(JNIEnv *env, jclass cls, jint h)
{
    struct port *p = port_of(h);
    if (p == NULL)
        return;
    p->closing = 1;
    pthread_join(p->reader, NULL);
    unlink(p->link);
    close(p->master);
    pthread_mutex_lock(&table_lock);
    p->used = 0;
    pthread_mutex_unlock(&table_lock);
}
