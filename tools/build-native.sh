#!/usr/bin/env bash
# Builds the libsite stand-in (stubs/native/site.c over Debian's Lua 5.4) as OUTDIR/libsite.so.
# Usage: bash tools/build-native.sh OUTDIR    (needs gcc, liblua5.4-dev and a JDK)
set -euo pipefail
out=${1:?usage: build-native.sh OUTDIR}
root=$(cd "$(dirname "$0")/.." && pwd)
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall \
  -I"$jdk/include" -I"$jdk/include/linux" -I/usr/include/lua5.4 \
  "$root/stubs/native/site.c" -o "$out/libsite.so" -llua5.4
