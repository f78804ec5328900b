#!/usr/bin/env bash
# Builds each stubs/native/*.c into lib<name>.so in the folder given ($1), for java.library.path.
set -e
out="$1"; here="$(cd "$(dirname "$0")" && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
for c in "$here"/*.c; do
  [ -e "$c" ] || continue
  name="$(basename "$c" .c)"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$c"
done
