#!/bin/bash
# Turns what the runtime module gathered (target/bundles, target/libs, target/tools) into a runnable Equinox
# install in <runtime-dir> (default: runtime/target/eclipse):
#   plugins/          the Eclipse runtime; its plain jars (batik, xmlgraphics-commons, xml-apis-ext) wrapped by bnd
#   plugins/com.zalrito.mobilitylab.libs_1.0.0.jar
#                     one bundle holding stubs/libs and 002 (classes at its root) and the libraries they and
#                     001 use (nested jars under lib/), exporting their packages; Eclipse-BuddyPolicy: registered,
#                     so alcina's registry can load the classes of the bundles that register as its buddies
#                     (the plug-in 001 and the host stand-in)
#   plugins/          the host stand-in (com.zalrito.motionstudio), 001 (com.zalrito.mobilitylab),
#                     003 (com.zalrito.mobilitylab.media)
#   configuration/config.ini, launcher/ (EclipseStarter.run, then System.exit with the application's code)
# usage: prepare-runtime.sh [runtime-dir]
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
T=$HERE/target
RT=$(mkdir -p "${1:-$T/eclipse}" && cd "${1:-$T/eclipse}" && pwd)
BND=$T/tools/biz.aQute.bnd.jar
[ -d "$T/bundles" ] && [ -d "$T/libs" ] && [ -f "$BND" ] || { echo "run 'mvn -B install' first (runtime/target is incomplete)" >&2; exit 1; }
# configuration/ keeps the host's application.properties between runs: only config.ini and the caches are renewed
rm -rf "$RT/plugins" "$RT/wrap" "$RT/libs.tmp" "$RT/launcher" "$RT/configuration/org.eclipse.osgi" "$RT/configuration/org.eclipse.core.runtime"
mkdir -p "$RT/plugins" "$RT/configuration" "$RT/wrap"

bsn_of() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' | head -1; }

# Eclipse bundles require these by symbolic name (Require-Bundle), as p2 ships them
wrap_bsn() {
  case "$1" in
    batik-css)              echo org.apache.batik.css ;;
    batik-util)             echo org.apache.batik.util ;;
    batik-i18n)             echo org.apache.batik.i18n ;;
    batik-constants)        echo org.apache.batik.constants ;;
    batik-shared-resources) echo org.apache.batik.shared.resources ;;
    xmlgraphics-commons)    echo org.apache.xmlgraphics ;;
    xml-apis-ext)           echo org.w3c.css.sac ;;
    *)                      echo "wrapped.$1" ;;
  esac
}

# --- the Eclipse runtime ---
for j in "$T"/bundles/*.jar; do
  f=$(basename "$j")
  if [ -n "$(bsn_of "$j")" ]; then cp "$j" "$RT/plugins/"; continue; fi
  base=${f%.jar}; name=${base%-*}; ver=${base##*-}
  over=$(echo "$ver" | awk -F. '{printf "%d.%d.%d", $1, ($2==""?0:$2), ($3==""?0:$3)}')
  bsn=$(wrap_bsn "$name")
  {
    echo "Bundle-SymbolicName: $bsn"
    echo "Bundle-Version: $over"
    echo "Bundle-Name: $name $ver (wrapped)"
    if [ "$name" = xml-apis-ext ]; then
      # e4.ui.css.core imports org.w3c.css.sac;version=1.3.0
      echo 'Export-Package: org.w3c.css.sac.*;version=1.3.0, org.w3c.dom.svg;version=1.1.0, org.w3c.dom.smil;version=1.0.0'
    else
      echo "Export-Package: *;version=$over;-noimport:=true"
    fi
    echo 'Import-Package: *;resolution:=optional'
    echo '-nouses: true'
    echo '-noextraheaders: true'
  } > "$RT/wrap/$name.bnd"
  java -jar "$BND" wrap -p "$RT/wrap/$name.bnd" -o "$RT/plugins/$bsn-$over.jar" "$j" >/dev/null
done

# --- the libs bundle ---
L=$RT/libs.tmp; mkdir -p "$L/root/lib"
for j in stubs-libs mobilitylab-entity; do
  (cd "$L/root" && unzip -q -o "$T/libs/$j-"*.jar -x 'META-INF/MANIFEST.MF')
done
# alcina's registry scan (ClasspathScanner) reads the classes of each root that holds a registry.properties:
# the bundle's root holds those of stubs/libs and 002
[ -f "$L/root/registry.properties" ] || printf '%s\n' \
  "# Marks this class-path root (stubs/libs and 002_mobilitylab) for the registry scan at start-up." > "$L/root/registry.properties"
cp=.
for j in "$T"/libs/*.jar; do
  f=$(basename "$j")
  case "$f" in
    stubs-libs-*|mobilitylab-entity-*|stubs-motionstudio-*|mobilitylab-[0-9]*|mobilitylab-media-*|*-sources.jar) continue ;;
  esac
  cp "$j" "$L/root/lib/"; cp="$cp,lib/$f"
done
# every package held, except those the JDK, the servlet API bundle or the Eclipse runtime provide
pkgs=$( (cd "$L/root" && find . -name '*.class' -not -path './lib/*' -not -path './META-INF/*' | sed 's|^\./||; s|/[^/]*$||' ;
         for j in lib/*.jar; do unzip -Z1 "$j" '*.class' 2>/dev/null | grep -v '^META-INF/' | sed 's|/[^/]*$||' | grep '/' ; done) \
       | sort -u | tr / . \
       | grep -Ev '^(java|javax\.xml\.(parsers|transform|stream|namespace|validation|xpath|datatype|catalog|crypto)|javax\.servlet|org\.w3c|org\.xml|org\.osgi|org\.slf4j|org\.apache\.commons\.(logging|io)|org\.eclipse|module-info)(\.|$)' \
       | grep -Ev '(^|\.)(META-INF|[0-9][^.]*)(\.|$)' | paste -sd, -)
python3 - "$L/MANIFEST.MF" "$cp" "$pkgs" <<'PY'
import sys
out, cp, pkgs = sys.argv[1:4]
hdr = [
 ("Manifest-Version", "1.0"), ("Bundle-ManifestVersion", "2"),
 ("Bundle-Name", "Mobility Lab libraries (stubs/libs, 002 and third-party jars)"),
 ("Bundle-SymbolicName", "com.zalrito.mobilitylab.libs"), ("Bundle-Version", "1.0.0"),
 ("Bundle-RequiredExecutionEnvironment", "JavaSE-17"),
 ("Bundle-ClassPath", cp), ("Export-Package", pkgs),
 ("Import-Package", 'javax.servlet;version="[3.1,5)";resolution:=optional,javax.servlet.http;version="[3.1,5)";resolution:=optional,'
                    'javax.servlet.annotation;resolution:=optional,javax.servlet.descriptor;resolution:=optional'),
 ("DynamicImport-Package", "*"), ("Eclipse-BuddyPolicy", "registered")]
with open(out, "w") as f:
    for k, v in hdr:
        line = f"{k}: {v}".encode()
        f.write(line[:72].decode())
        rest = line[72:]
        while rest:
            f.write("\n " + rest[:71].decode()); rest = rest[71:]
        f.write("\n")
PY
(cd "$L/root" && jar --create --file "$RT/plugins/com.zalrito.mobilitylab.libs_1.0.0.jar" --manifest "$L/MANIFEST.MF" .)
rm -rf "$L"

# --- the project's bundles ---
for j in stubs-motionstudio mobilitylab mobilitylab-media; do cp "$T"/libs/$j-[0-9]*.jar "$RT/plugins/"; done
# the plug-in sees only the packages the host stand-in exports (its META-INF/MANIFEST.MF lists them)
host=$(ls "$T"/libs/stubs-motionstudio-[0-9]*.jar)
exported=$(unzip -p "$host" META-INF/MANIFEST.MF | python3 -c '
import re, sys
m = re.sub(r"\r?\n ", "", sys.stdin.read())
h = re.search(r"^Export-Package: *(.*)$", m, re.M)
print("\n".join(x.split(";")[0].strip() for x in h.group(1).split(",")) if h else "")')
for p in $(unzip -Z1 "$host" '*.class' | sed 's|/[^/]*$||' | sort -u | tr / .); do
  echo "$exported" | grep -qx "$p" || echo "WARNING: stubs/motionstudio/META-INF/MANIFEST.MF does not export $p" >&2
done

# --- the analysis programs: the stand-in (stubs/analysis2) in the install folder's analysis2/, where the plug-in runs them ---
"$HERE/../stubs/analysis2/install.sh" "$RT/analysis2"

# --- config.ini ---
FW=$(ls "$RT"/plugins/org.eclipse.osgi-[0-9]*.jar)
list=""
for j in "$RT"/plugins/*.jar; do
  [ "$j" = "$FW" ] && continue
  case "$(bsn_of "$j")" in
    org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event|org.apache.aries.spifly.dynamic.bundle) s="@2:start" ;;
    org.eclipse.core.runtime) s="@start" ;;
    *) s="" ;;
  esac
  list="$list${list:+,\\
  }reference:file:$j$s"
done
cat > "$RT/configuration/config.ini" <<INI
osgi.framework=file:$FW
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.product=com.zalrito.mobilitylab.product
eclipse.application=com.zalrito.motionstudio.application
eclipse.ignoreApp=false
osgi.install.area=file:$RT/
osgi.checkConfiguration=true
osgi.clean=true
# JDK packages come from the JVM for every bundle (the libraries in the libs bundle use many of them)
org.osgi.framework.bootdelegation=javax.*,org.w3c.*,org.xml.*,sun.*,com.sun.*,jdk.*
INI
mkdir -p "$RT/launcher"
javac -d "$RT/launcher" -cp "$FW" "$HERE/scripts/Launcher.java"
echo "runtime: $RT ($(ls "$RT"/plugins | wc -l) jars)"
