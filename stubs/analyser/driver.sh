#!/bin/sh
# Stand-in for an analyser's driver program (a device's, not part of this project), which
# valsavik.client.AnalyserLink runs from the instrument folder as
#   driver.sh -t|-r <id> -ph <folder> [-po port -ba baud -db bits -sb stop -pa parity] -bc S|N
# -t <id>: sends the work list <folder>FCT<id> to the analyser; here it only has to be there.
# -r <id>: receives the analyser's results into <folder>FCR<id>; here each line of the work list
#          comes back with its sample number and a result: "<line>|<n>|OK".
mode=; id=; dir=./
while [ $# -gt 0 ]; do
  case "$1" in
    -t|-r) mode=$1; id=$2; shift 2 ;;
    -ph) dir=$2; shift 2 ;;
    *) shift 2 ;;
  esac
done
[ -f "${dir}FCT$id" ] || { echo "driver: ${dir}FCT$id missing" >&2; exit 1; }
if [ "$mode" = "-r" ]; then
  awk '{ print $0 "|" NR "|OK" }' "${dir}FCT$id" > "${dir}FCR$id"
fi
