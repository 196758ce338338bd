// Placeholder of the plugin format-writing library: loaded with the others but selected by no report, so it defines nothing.
