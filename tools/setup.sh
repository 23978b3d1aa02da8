#!/bin/sh
# Unpacks npm's react-native@0.63.5 package into target/npm/react-native: its android/ folder is
# the Maven file repository the pom names for the react-native AAR.
set -e
cd "$(dirname "$0")/.."
d=target/npm
if [ ! -f $d/react-native/android/com/facebook/react/react-native/0.63.5/react-native-0.63.5.pom ]; then
  rm -rf $d; mkdir -p $d
  (cd $d && npm pack --silent react-native@0.63.5 >/dev/null && tar xzf react-native-0.63.5.tgz package/android && mv package react-native && rm -f react-native-0.63.5.tgz)
fi
