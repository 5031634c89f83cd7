package app.kdc.reader;

/**
 * One reader command as ASCII text: the command name, followed by its argument in decimal digits
 * when it has one ("w" with 1 is sent as "w1").
 */
class Command
{
  private final String name;
  private final int argument;
  private final boolean hasArgument;

  Command(String commandName)
  {
    name = commandName;
    argument = 0;
    hasArgument = false;
  }

  Command(String commandName, int value)
  {
    name = commandName;
    argument = value;
    hasArgument = true;
  }

  byte[] toBytes()
  {
    // The argument's decimal digits follow the name with no separator, and getBytes uses the
    // platform default charset.
    return (hasArgument ? name + argument : name).getBytes();
  }
}
