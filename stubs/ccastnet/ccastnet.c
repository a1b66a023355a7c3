/*
 * Stand-in for the native "ccastnet" library behind com.eldavan.libwadc.LibWadc (the PL server
 * client), which can't be had. It finds the PL server stand-in (stubs/servers/standin/PlServer.java)
 * by its UDP announcement "PLSERVER|<name>|<port>|<channel>|<channel>..." sent to 127.0.0.1 on the
 * port in the Java system property "ccastnet.port" (default 42100), and tells it "PLAY <index>" or
 * "STOP" on the announced port. No audio is played: the OpenSL calls do nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

#define MAX_CH 64
#define NAME_LEN 128

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t listener;
static volatile int running = 0;
static int sock = -1;
static int found = 0;
static char server_name[NAME_LEN];
static char channels[MAX_CH][NAME_LEN];
static int channel_count = 0;
static int current = -1;
static int buffer = 0;
static struct sockaddr_in server;

static void *listen_loop(void *arg) {
	char buf[8192];
	while (running) {
		struct sockaddr_in from;
		socklen_t len = sizeof(from);
		ssize_t n = recvfrom(sock, buf, sizeof(buf) - 1, 0, (struct sockaddr *)&from, &len);
		if (n <= 0)
			continue;
		buf[n] = 0;
		char *save, *tok = strtok_r(buf, "|", &save);
		if (tok == NULL || strcmp(tok, "PLSERVER") != 0)
			continue;
		char *name = strtok_r(NULL, "|", &save);
		char *port = strtok_r(NULL, "|", &save);
		if (name == NULL || port == NULL)
			continue;
		pthread_mutex_lock(&lock);
		snprintf(server_name, NAME_LEN, "%s", name);
		server = from;
		server.sin_port = htons(atoi(port));
		channel_count = 0;
		while (channel_count < MAX_CH && (tok = strtok_r(NULL, "|", &save)) != NULL)
			snprintf(channels[channel_count++], NAME_LEN, "%s", tok);
		found = 1;
		pthread_mutex_unlock(&lock);
	}
	return NULL;
}

static void send_to_server(const char *msg) {
	pthread_mutex_lock(&lock);
	if (found && sock >= 0)
		sendto(sock, msg, strlen(msg), 0, (struct sockaddr *)&server, sizeof(server));
	pthread_mutex_unlock(&lock);
}

static void stop_listening(void) {
	if (running) {
		running = 0;
		pthread_join(listener, NULL);
	}
	pthread_mutex_lock(&lock);
	if (sock >= 0)
		close(sock);
	sock = -1;
	found = 0;
	channel_count = 0;
	current = -1;
	pthread_mutex_unlock(&lock);
}

static int setting_port(JNIEnv *env) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "ccastnet.port"));
	if (value == NULL)
		return 42100;
	const char *s = (*env)->GetStringUTFChars(env, value, NULL);
	int port = atoi(s);
	(*env)->ReleaseStringUTFChars(env, value, s);
	return port;
}

JNIEXPORT jstring JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetInit(JNIEnv *env, jobject self, jstring base_path, jint buffer_level) {
	stop_listening();
	buffer = buffer_level;
	int s = socket(AF_INET, SOCK_DGRAM, 0);
	int on = 1;
	setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &on, sizeof(on));
	struct timeval tv = { 0, 200000 };
	setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	struct sockaddr_in addr;
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	addr.sin_port = htons(setting_port(env));
	if (bind(s, (struct sockaddr *)&addr, sizeof(addr)) != 0) {
		close(s);
		return (*env)->NewStringUTF(env, "bind failed");
	}
	sock = s;
	running = 1;
	pthread_create(&listener, NULL, listen_loop, NULL);
	return (*env)->NewStringUTF(env, "ok");
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetRefreshData(JNIEnv *env, jobject self) {
}

JNIEXPORT jboolean JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetChannelRefreshed(JNIEnv *env, jobject self) {
	return found;
}

JNIEXPORT jboolean JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetServerFound(JNIEnv *env, jobject self) {
	return found;
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetSetChannel(JNIEnv *env, jobject self, jint channel) {
	current = channel;
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetAudioPlay(JNIEnv *env, jobject self) {
	char msg[32];
	if (current < 0)
		return;
	snprintf(msg, sizeof(msg), "PLAY %d", current);
	send_to_server(msg);
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetAudioStop(JNIEnv *env, jobject self) {
	send_to_server("STOP");
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetClose(JNIEnv *env, jobject self) {
	stop_listening();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetConfigGetChannel(JNIEnv *env, jobject self) {
	return current;
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetSetAudioBufferLevel(JNIEnv *env, jobject self, jint buffer_level) {
	buffer = buffer_level;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetGetAudioBufferLevel(JNIEnv *env, jobject self) {
	return buffer;
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetGetChannelCount(JNIEnv *env, jobject self) {
	return channel_count;
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetGetCurrentChannelIndex(JNIEnv *env, jobject self) {
	return current;
}

JNIEXPORT jstring JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetGetChannelName(JNIEnv *env, jobject self, jint index) {
	char name[NAME_LEN] = "";
	pthread_mutex_lock(&lock);
	if (index >= 0 && index < channel_count)
		strcpy(name, channels[index]);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jstring JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetGetServerName(JNIEnv *env, jobject self) {
	char name[NAME_LEN];
	pthread_mutex_lock(&lock);
	strcpy(name, server_name);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, name);
}

JNIEXPORT jint JNICALL Java_com_eldavan_libwadc_LibWadc_ccnetGetChannelLevel(JNIEnv *env, jobject self, jint index, jint number) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_oslCreateEngine(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_oslCreateBufferQueueAudioPlayer(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_eldavan_libwadc_LibWadc_oslClose(JNIEnv *env, jobject self) {
}
