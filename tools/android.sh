#!/usr/bin/env bash
# Android part of the Maven build (the androidx POMs don't resolve in Maven): takes each artifact
# of LISTA alone (group after "androidx.", artifact, version; an AAR unless 'jar'; 'test': tests
# only), unpacks their classes onto the class paths, makes the R classes with aapt and writes
# Robolectric's test_config.properties. Arguments: the android-all jar, javac.
set -euo pipefail
ALL=$1; JAVAC=$2; T=$PWD/target; A=$T/aar
LISTA="
activity:activity:1.10.1
activity:activity-compose:1.10.1
activity:activity-ktx:1.10.1
annotation:annotation-experimental:1.4.1
annotation:annotation-jvm:1.9.1 jar
arch.core:core-common:2.2.0 jar
arch.core:core-runtime:2.2.0
autofill:autofill:1.0.0
collection:collection-jvm:1.5.0 jar
collection:collection-ktx:1.4.2 jar
compose.animation:animation-android:1.9.4
compose.animation:animation-core-android:1.9.4
compose.foundation:foundation-android:1.9.4
compose.foundation:foundation-layout-android:1.9.4
compose.material:material-ripple-android:1.8.1
compose.material3:material3-android:1.4.0
compose.runtime:runtime-android:1.9.4
compose.runtime:runtime-annotation-android:1.9.4
compose.runtime:runtime-annotation-jvm:1.9.4 jar
compose.runtime:runtime-saveable-android:1.9.4
compose.ui:ui-android:1.9.4
compose.ui:ui-geometry-android:1.9.4
compose.ui:ui-graphics-android:1.9.4
compose.ui:ui-text-android:1.9.4
compose.ui:ui-unit-android:1.9.4
compose.ui:ui-util-android:1.9.4
concurrent:concurrent-futures:1.1.0 jar
core:core:1.15.0
core:core-ktx:1.15.0
core:core-viewtree:1.0.0
customview:customview:1.0.0
customview:customview-poolingcontainer:1.0.0
emoji2:emoji2:1.4.0
exifinterface:exifinterface:1.3.6
graphics:graphics-path:1.0.1
interpolator:interpolator:1.0.0
lifecycle:lifecycle-common-java8:2.9.4 jar
lifecycle:lifecycle-common-jvm:2.9.4 jar
lifecycle:lifecycle-livedata-core:2.9.4
lifecycle:lifecycle-process:2.9.4
lifecycle:lifecycle-runtime-android:2.9.4
lifecycle:lifecycle-runtime-compose-android:2.9.4
lifecycle:lifecycle-runtime-ktx-android:2.9.4
lifecycle:lifecycle-viewmodel-android:2.9.4
lifecycle:lifecycle-viewmodel-ktx:2.9.4
lifecycle:lifecycle-viewmodel-savedstate-android:2.9.4
media3:media3-common:1.8.0
media3:media3-container:1.8.0
media3:media3-database:1.8.0
media3:media3-datasource:1.8.0
media3:media3-decoder:1.8.0
media3:media3-exoplayer:1.8.0
media3:media3-exoplayer-hls:1.8.0
media3:media3-extractor:1.8.0
media3:media3-ui:1.8.0
profileinstaller:profileinstaller:1.4.0
recyclerview:recyclerview:1.3.0
savedstate:savedstate-android:1.3.3
savedstate:savedstate-compose-android:1.3.3
savedstate:savedstate-ktx:1.3.3
startup:startup-runtime:1.1.1
tracing:tracing:1.2.0
versionedparcelable:versionedparcelable:1.1.1
compose.ui:ui-test-android:1.9.3 test
compose.ui:ui-test-junit4-android:1.9.3 test
test:annotation:1.0.1 test
test:core:1.5.0 test
test:monitor:1.8.0 test
test:runner:1.5.0 test
test.espresso:espresso-core:3.5.0 test
test.espresso:espresso-idling-resource:3.7.0 test
test.ext:junit:1.1.5 test
test.services:storage:1.4.2 test
org.jetbrains.kotlin:kotlin-compose-compiler-plugin-embeddable:2.2.21 compose"

if [ ! -f "$A/ok" ]; then
  rm -rf "$A"; mkdir -p "$A/main" "$A/test" "$T/classes" "$T/test-classes"
  itens=$(echo "$LISTA" | while read -r art uso; do
    [ -n "$art" ] || continue
    IFS=: read -r g a v <<<"$art"
    tipo=aar; dir=main; nome=""
    for u in $uso; do case $u in jar) tipo=jar ;; test) dir=test ;; compose) tipo=jar dir=. nome="<destFileName>compose.jar</destFileName>" ;; esac; done
    [ "$uso" = compose ] || g=androidx.$g
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$tipo</type><outputDirectory>$A/$dir</outputDirectory>$nome</artifactItem>"
  done)
  cat > "$A/pom.xml" <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aar</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><artifactItems>$itens</artifactItems></configuration></plugin></plugins></build></project>
POM
  mvn -q -f "$A/pom.xml" dependency:copy
  for uso in main test; do
    dest=$T/classes; [ $uso = test ] && dest=$T/test-classes
    for f in "$A/$uso"/*; do
      case $f in
        *.jar) unzip -qo "$f" -d "$dest" ;;
        *.aar) d=${f%.aar}; unzip -qo "$f" -d "$d"
          for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done
          [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec perl -pi -e 's#<id\s+name="([^"]+)"\s*/>#<item name="$1" type="id"/>#g' {} + ;;
      esac
    done
  done
  # Platform attributes newer than framework-res.apk, at their real ids, in a tiny "android" apk.
  mkdir -p "$A/attrs/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$A/attrs/AndroidManifest.xml"
  { echo '<resources>'
    javap -cp "$ALL" -constants 'android.R$attr' | perl -ne 'if (/int (\w+) = (\d+);/ && $2 > 0x01010606) { printf "<attr name=\"%s\"/><public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, $2 }'
    echo '</resources>'; } > "$A/attrs/res/values/public.xml"
  aapt package -f -x -M "$A/attrs/AndroidManifest.xml" -S "$A/attrs/res" -F "$A/attrs.apk"
  touch "$A/ok"
fi

if [ ! -f "$T/resources.ap_" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$T/resources.ap_")" ]; then
  res=(); pacotes=()
  for d in "$A"/main/*/ "$A"/test/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pacotes+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  done
  rm -rf "$T/gen"; mkdir -p "$T/gen"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -I "$A/attrs.apk" -S src/main/res "${res[@]}" \
    -J "$T/gen" --extra-packages "$(IFS=:; echo "${pacotes[*]}")" -F "$T/resources.tmp" 2> "$T/aapt.log" || { cat "$T/aapt.log"; exit 1; }
  "$JAVAC" --release 17 -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
  mv "$T/resources.tmp" "$T/resources.ap_"
fi

mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lorbelix.gtvplayer\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
