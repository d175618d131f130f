#!/bin/sh
# Stand-in for the user's upload script, copied into the log folder: it copies output.csv into an
# Uploaded/ folder beside it.
cd "$(dirname "$0")" && mkdir -p Uploaded && cp output.csv Uploaded/ && echo "Uploaded output.csv"
