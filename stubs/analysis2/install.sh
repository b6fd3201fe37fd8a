#!/bin/bash
# Stand-in for the analysis programs of the install folder (analysis2/Analyze*, not here): puts the stand-in program
# (this module's jar and target/lib, built by mvn package), the metric and event definitions it reads (from
# 002_mobilitylab) and one launch script per program name that 002 analysis/AnalysisUtil names into <dir>.
# usage: install.sh <dir>   (the runtime calls it with <install folder>/analysis2)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
D=$(mkdir -p "$1" && cd "$1" && pwd)
jar=$(ls "$HERE"/target/stubs-analysis2-[0-9]*.jar 2>/dev/null | grep -v sources | head -1) || true
[ -n "$jar" ] && [ -d "$HERE/target/lib" ] || { echo "build stubs/analysis2 first (mvn package)" >&2; exit 1; }
rm -rf "$D/lib"; mkdir -p "$D/lib"
cp "$jar" "$HERE"/target/lib/*.jar "$D/lib/"
cp "$HERE"/../../002_mobilitylab/src/main/resources/com/zalrito/mobilitylab/metric/{metric,event}_definitions.json "$D/"
for p in AnalyzeSway AnalyzeWalk AnalyzeSAW AnalyzeTUG Analyze5xSitStand AnalyzeDive Analyze360Turn AnalyzePommelHorse \
         AnalyzeJointAngles AnalyzeMTBI AnalyzePlanarROM AnalyzeRotation DetectLocation AnalyzeTremor AnalyzeFingerTap \
         AnalyzeHeelShin AnalyzeFingerToNose AnalyzeLegAgility AnalyzeActigraphy AnalyzeLumbarPassive RunMobgap AnalyzeDefault; do
  cat > "$D/$p" <<SH
#!/bin/sh
# Stand-in for the analysis program $p (stubs/analysis2)
D=\$(cd "\$(dirname "\$0")" && pwd)
exec "\${JAVA_HOME:+\$JAVA_HOME/bin/}java" -Danalysis2.home="\$D" -cp "\$D/lib/*" com.zalrito.analysis2.Analyze $p "\$@"
SH
  chmod +x "$D/$p"
done
