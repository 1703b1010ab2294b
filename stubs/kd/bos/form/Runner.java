/*
 * The start, doing the host's part and no more: loads a JSON data file into the data store, signs
 * a user in, opens a form by id, then applies each further argument to the newest open form and
 * prints the open forms' state as JSON after the opening and after each argument.
 *   java kd.bos.form.Runner DATA_FILE USER_ID FORM_ID [ARG ...]
 *   op:KEY[:name=value,...]   invoke an operation with option variables
 *   event:NAME:ARGS           send a custom event
 *   set:FIELD=VALUE           set a model field, as a user editing it
 *   close[:JSON]              return the JSON value to the parent and close
 */
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.servicehelper.DataStore;

public class Runner {
    public static void main(String[] args) throws IOException {
        DataStore.load(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        RequestContext.login(Long.parseLong(args[1]));
        IFormView.show(args[2]);
        print("open " + args[2]);
        for (int i = 3; i < args.length; i++) {
            IFormView view = IFormView.OPEN_FORMS.get(IFormView.OPEN_FORMS.size() - 1);
            String[] parts = args[i].split(":", 3);
            switch (parts[0]) {
                case "op":
                    OperateOption option = OperateOption.create();
                    for (String pair : parts.length > 2 ? parts[2].split(",") : new String[0]) {
                        option.setVariableValue(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                    }
                    view.invokeOperation(parts[1], option);
                    break;
                case "event":
                    view.getPlugin().customEvent(new CustomEventArgs(parts[1], parts.length > 2 ? parts[2] : null));
                    break;
                case "set":
                    String[] field = args[i].substring(4).split("=", 2);
                    view.getModel().setValue(field[0], DataStore.toValue(field[0], field[1]));
                    break;
                case "close":
                    if (args[i].length() > 6) {
                        view.returnDataToParent(JSON.parse(args[i].substring(6)));
                    }
                    view.close();
                    break;
                default:
                    throw new IllegalArgumentException("unknown argument: " + args[i]);
            }
            print(args[i]);
        }
    }

    private static void print(String step) {
        List<Object> states = IFormView.OPEN_FORMS.stream().map(IFormView::state).collect(Collectors.toList());
        System.out.println("== " + step);
        System.out.println(JSON.toJSONStringWithDateFormat(states, "yyyy-MM-dd", SerializerFeature.PrettyFormat));
    }
}
