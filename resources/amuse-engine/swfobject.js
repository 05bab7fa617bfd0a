/* Placeholder: the story player (Amuse.swf and its loader) is a separate program that this
   plug-in only copies into target/; it is not part of this build. */
