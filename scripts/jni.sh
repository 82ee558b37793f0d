#!/bin/bash
# Builds the libffmpegcmd stand-in (stubs/jni/ffmpegcmd.c) into target/native for FfmpegCmd's native methods.
set -e
cd "$(dirname "$0")/.."
JH=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o target/native/libffmpegcmd.so stubs/jni/ffmpegcmd.c
