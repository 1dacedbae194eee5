#!/bin/sh
# Builds the stand-ins: stubs/java.desktop into target/stubs, patched into the JDK's java.desktop
# module, and stubs/native/iosurface.c into target/libiosurface.so.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/stubs
"$JAVA_HOME/bin/javac" -XDignore.symbol.file --patch-module java.desktop=stubs/java.desktop -d target/stubs \
    $(find stubs/java.desktop -name '*.java')
gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/libiosurface.so stubs/native/iosurface.c
