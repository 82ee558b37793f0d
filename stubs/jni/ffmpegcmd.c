/*
 * Stand-in for libffmpegcmd.so (FfmpegCmd's native methods): instead of ffmpeg linked in, it
 * runs the host's ffmpeg program (Debian package "ffmpeg") with the argument list it is given
 * (argv[0] is the program name), reads ffmpeg's progress lines from its stderr and reports them
 * through OnHandleListener.onProgress(bytes written, percent). handle() returns ffmpeg's exit
 * code; cancelcmd() stops the running ffmpeg.
 */
#include <errno.h>
#include <jni.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;
static volatile pid_t running_pid = 0;

/* "HH:MM:SS.xx" -> seconds, or -1 */
static double parse_time(const char *s) {
    int h, m;
    double sec;
    return sscanf(s, "%d:%d:%lf", &h, &m, &sec) == 3 ? h * 3600.0 + m * 60.0 + sec : -1;
}

static void report(JNIEnv *env, jobject listener, jmethodID onProgress, const char *line, double *duration) {
    const char *p;
    if ((p = strstr(line, "Duration: ")) != NULL) {
        *duration = parse_time(p + 10);
        return;
    }
    if ((p = strstr(line, "time=")) == NULL) return;
    double t = parse_time(p + 5);
    double bytes = 0;
    const char *size = strstr(line, "size=");
    if (size != NULL) bytes = atof(size + 5) * 1024; /* ffmpeg prints size in kB (KiB) */
    int percent = (*duration > 0 && t >= 0) ? (int) (t * 100 / *duration) : 0;
    if (percent > 100) percent = 100;
    if (listener != NULL && onProgress != NULL) {
        (*env)->CallVoidMethod(env, listener, onProgress, (jfloat) bytes, (jint) percent);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
}

JNIEXPORT jint JNICALL
Java_tv_danmaku_ijk_media_player_FfmpegCmd_handle(JNIEnv *env, jclass clazz, jobjectArray cmds, jobject listener) {
    jsize argc = (*env)->GetArrayLength(env, cmds);
    if (argc <= 0) return -1;
    char **argv = calloc(argc + 1, sizeof(char *));
    for (jsize i = 0; i < argc; i++) {
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, cmds, i);
        const char *s = (*env)->GetStringUTFChars(env, js, NULL);
        argv[i] = strdup(s);
        (*env)->ReleaseStringUTFChars(env, js, s);
        (*env)->DeleteLocalRef(env, js);
    }
    jmethodID onProgress = NULL;
    if (listener != NULL) {
        jclass lc = (*env)->GetObjectClass(env, listener);
        onProgress = (*env)->GetMethodID(env, lc, "onProgress", "(FI)V");
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }

    int fds[2];
    int rc = -1;
    pid_t pid;
    posix_spawn_file_actions_t fa;
    if (pipe(fds) == 0) {
        posix_spawn_file_actions_init(&fa);
        posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", 0, 0);
        posix_spawn_file_actions_adddup2(&fa, fds[1], 2);
        posix_spawn_file_actions_addclose(&fa, fds[0]);
        posix_spawn_file_actions_addclose(&fa, fds[1]);
        int err = posix_spawnp(&pid, argv[0], &fa, NULL, argv, environ);
        posix_spawn_file_actions_destroy(&fa);
        close(fds[1]);
        if (err == 0) {
            running_pid = pid;
            /* ffmpeg ends progress lines with '\r', other lines with '\n' */
            char buf[4096], line[4096];
            size_t len = 0;
            double duration = -1;
            ssize_t n;
            while ((n = read(fds[0], buf, sizeof buf)) > 0) {
                for (ssize_t i = 0; i < n; i++) {
                    if (buf[i] == '\r' || buf[i] == '\n') {
                        line[len] = 0;
                        if (len > 0) report(env, listener, onProgress, line, &duration);
                        len = 0;
                    } else if (len < sizeof line - 1) {
                        line[len++] = buf[i];
                    }
                }
            }
            int status = 0;
            pid_t w;
            do w = waitpid(pid, &status, 0); while (w < 0 && errno == EINTR);
            running_pid = 0;
            rc = (w == pid && WIFEXITED(status)) ? WEXITSTATUS(status) : -1;
        }
        close(fds[0]);
    }
    for (jsize i = 0; i < argc; i++) free(argv[i]);
    free(argv);
    return rc;
}

JNIEXPORT void JNICALL
Java_tv_danmaku_ijk_media_player_FfmpegCmd_cancelcmd(JNIEnv *env, jclass clazz) {
    pid_t pid = running_pid;
    if (pid > 0) kill(pid, SIGTERM);
}
